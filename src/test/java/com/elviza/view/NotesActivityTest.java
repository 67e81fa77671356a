/*
 * Checks that the current cache's notes are shown in NotesActivity, saved back to its CacheInfo
 * when the screen goes through pause, stop and destroy, and shown but not focusable once the cache
 * is locked.
 */
package com.elviza.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.elviza.view.model.Model;
import com.elviza.view.view.activity.NotesActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class NotesActivityTest extends AppTest {

    @Test
    public void notesAreKeptAndReadOnlyWhenLocked() throws Exception {
        // The log parameter becomes the cache's initial notes.
        addByLink("id=GC111&name=Alpha&log=First");
        ActivityController<NotesActivity> controller = Robolectric.buildActivity(NotesActivity.class).setup();
        EditText text = (EditText) controller.get().findViewById(R.id.notes_text);
        assertEquals("First", text.getText().toString());
        text.setText("First\nBox is wet");
        // Editing alone stores nothing: the notes reach the model only once the screen passes
        // through pause, stop and destroy.
        controller.pause().stop().destroy();
        long id = Model.getModel().get_curCache().get_id();
        assertEquals("First\nBox is wet", Model.getModel().get_cacheinfo(id).get_notes());

        Model.getModel().set_cache_locked(true);
        NotesActivity activity = start(NotesActivity.class);
        text = (EditText) activity.findViewById(R.id.notes_text);
        assertEquals("First\nBox is wet", text.getText().toString());
        // When locked, the text is still shown but the field cannot take focus, so it cannot be
        // edited.
        assertFalse(text.isFocusable());
    }
}

/*
 * Edits the notes of the model's current cache in one text field. onResume loads the notes each
 * time the screen comes forward, and it makes the field non-focusable when the cache is locked.
 * onPause writes the text back to the model, but only when the cache is unlocked.
 */
package com.elviza.view.view.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.elviza.view.R;
import com.elviza.view.model.Model;

public class NotesActivity extends ActionBarActivity {

    @InjectView(R.id.notes_text) EditText text;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notes);
        ButterKnife.inject(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        text.setText(Model.getModel().get_curCacheInfo().get_notes());

        // Locked caches get a field that cannot take focus, so the text can be read but not typed
        // into; unlocking restores both focus modes.
        if (Model.getModel().get_curCache().get_locked()) {
            text.setFocusable(false);
        } else {
            text.setFocusable(true);
            text.setFocusableInTouchMode(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The lock is checked again at pause, so nothing is saved for a locked cache even though
        // its field still holds text.
        if (!Model.getModel().get_curCache().get_locked()) {
            Model.getModel().set_cache_notes(text.getText().toString());
        }
    }
}

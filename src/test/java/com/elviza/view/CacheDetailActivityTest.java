/*
 * Drives CacheDetailActivity under Robolectric and checks what each control leaves in the stored
 * cache: field edits, the found switch with its date and time pickers, the lock switch, and
 * deletion behind a confirmation dialog. Each test first adds a cache with addByLink and then
 * starts the activity on it. Results are read back through stored(), so every assertion is about
 * the database row and not about the object the screen holds.
 */
package com.elviza.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elviza.view.model.Cache;
import com.elviza.view.model.Constants;
import com.elviza.view.model.Model;
import com.elviza.view.view.activity.CacheDetailActivity;
import com.elviza.view.view.activity.StoredCachesActivity;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

public class CacheDetailActivityTest extends AppTest {

    /** The current cache's row as the database has it; the screen keeps working on the current cache. */
    private static Cache stored() {
        Model model = Model.getModel();
        Cache current = model.get_curCache();
        // Loading by id replaces the model's current cache with a fresh copy of the row. Putting
        // the original object back afterwards keeps the activity's later edits going to the cache
        // it holds.
        model.set_curCache(current.get_id());
        Cache row = model.get_curCache();
        model.set_curCache(current);
        return row;
    }

    private static DialogFragment picker(CacheDetailActivity activity) {
        // Running the looper first commits a pending fragment transaction, so a picker shown by
        // the last click can be found. The time picker is looked up under the same "datePicker"
        // tag.
        idle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("datePicker");
    }

    @Test
    public void everyFieldIsWrittenAtOnceAndShowsInTheList() throws Exception {
        addByLink("id=GC111&name=Alpha&size=1&difficulty=2.0&terrain=3.0");
        CacheDetailActivity activity = start(CacheDetailActivity.class);
        ((EditText) activity.findViewById(R.id.edit_cache_title)).setText("Alpha two");
        ((EditText) activity.findViewById(R.id.edit_cache_code)).setText("GC112");
        ((Spinner) activity.findViewById(R.id.edit_cache_spinner)).setSelection(3);
        // Lets the spinner's posted selection callback reach the activity before the sliders are
        // moved.
        idle();
        ((DiscreteSeekBar) activity.findViewById(R.id.edit_cache_difficulty_slider)).setProgress(7);
        ((DiscreteSeekBar) activity.findViewById(R.id.edit_cache_terrain_slider)).setProgress(9);
        activity.findViewById(R.id.edit_cache_type).performClick();
        // The type chooser opens as a popup window whose content is a ListView with one row per
        // CacheType, in ordinal order.
        ListView types = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        int multi = Constants.CacheType.MULTI.ordinal();
        // The ordinal serves as row index, position and id, so MULTI's row is the one clicked.
        types.performItemClick(types.getChildAt(multi), multi, multi);

        // There is no save step, so each change must already be in the database when it is read
        // here.
        Cache cache = stored();
        assertEquals("Alpha two", cache.get_name());
        assertEquals("GC112", cache.get_gcCode());
        assertEquals(3, cache.get_size());
        // Slider progress is stored halved: 7 gives 3.5 here and 9 gives 4.5 below.
        assertEquals(3.5, cache.get_difficulty(), 0);
        assertEquals(4.5, cache.get_terrain(), 0);
        assertEquals(Constants.CacheType.MULTI, cache.get_type());

        RecyclerView list = (RecyclerView) start(StoredCachesActivity.class).findViewById(R.id.stored_caches_list);
        // Giving the list a size makes it lay out and bind its rows, so position 0 has a view
        // holder.
        layOut(list, 480, 800);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Alpha two", ((TextView) row.findViewById(R.id.detail_title)).getText().toString());
        assertEquals("GC112", ((TextView) row.findViewById(R.id.detail_gccode)).getText().toString());
    }

    @Test
    public void foundThenDateAndTimeThenLockDisablesTheRest() throws Exception {
        addByLink("id=GC111&name=Alpha");
        CacheDetailActivity activity = start(CacheDetailActivity.class);
        TextView date = (TextView) activity.findViewById(R.id.edit_cache_date);
        // A cache that is not started shows this text in place of a date.
        assertEquals("Not started", date.getText().toString());
        date.performClick();
        assertEquals(null, picker(activity)); // nothing to date before it is started

        // Switching found on also marks the cache started, which lets the date field open its
        // picker.
        activity.findViewById(R.id.edit_cache_found_switch).performClick();
        assertTrue(stored().get_found());
        assertTrue(stored().get_hasStarted());
        date.performClick();
        DatePickerDialog dateDialog = (DatePickerDialog) picker(activity).getDialog();
        dateDialog.updateDate(2020, Calendar.MAY, 17);
        // Confirming the date leads straight to the time picker, found under the same tag.
        dateDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TimePickerDialog timeDialog = (TimePickerDialog) picker(activity).getDialog();
        timeDialog.updateTime(13, 45);
        timeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Calendar found = Calendar.getInstance();
        found.setTimeInMillis(stored().get_date());
        // Calendar months count from zero, so May shows as 4 here.
        assertEquals("2020-4-17 13:45", found.get(Calendar.YEAR) + "-" + found.get(Calendar.MONTH) + "-"
                + found.get(Calendar.DAY_OF_MONTH) + " " + found.get(Calendar.HOUR_OF_DAY) + ":" + found.get(Calendar.MINUTE));
        assertTrue(date.getText().toString().startsWith("Found May 17, 2020"));
        activity = recreate(activity); // turned: the restored found switch fires before onResume
        assertTrue(((TextView) activity.findViewById(R.id.edit_cache_date)).getText().toString().startsWith("Found May 17, 2020"));

        activity.findViewById(R.id.edit_cache_lock_switch).performClick();
        assertTrue(stored().get_locked());
        // Every editing control and the delete button are listed; the lock switch itself is not
        // part of the check.
        int[] rest = {R.id.edit_cache_type, R.id.edit_cache_title, R.id.edit_cache_code, R.id.edit_cache_spinner,
                R.id.edit_cache_difficulty_slider, R.id.edit_cache_terrain_slider, R.id.edit_cache_found_switch,
                R.id.edit_cache_date, R.id.delete_button};
        for (int id : rest) {
            assertFalse(activity.findViewById(id).isEnabled());
        }
    }

    @Test
    public void deletesOnlyAfterConfirming() throws Exception {
        addByLink("id=GC111&name=Alpha");
        CacheDetailActivity activity = start(CacheDetailActivity.class);
        activity.findViewById(R.id.delete_button).performClick();
        // Cancelling the dialog keeps the cache in the model.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(Model.getModel().containsCache("GC111"));

        activity.findViewById(R.id.delete_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming both deletes the cache and closes the screen.
        assertTrue(activity.isFinishing());
        assertFalse(Model.getModel().containsCache("GC111")); // the list drops it once the database did
    }
}

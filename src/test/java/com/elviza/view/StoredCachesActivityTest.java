package com.elviza.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import com.elviza.view.model.Model;
import com.elviza.view.view.activity.AddCache1SearchActivity;
import com.elviza.view.view.activity.CacheActivity;
import com.elviza.view.view.activity.CacheDetailActivity;
import com.elviza.view.view.activity.CacheMapActivity;
import com.elviza.view.view.activity.SettingsActivity;
import com.elviza.view.view.activity.StoredCachesActivity;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class StoredCachesActivityTest extends AppTest {

    /**
     * Lays the list out at 480 by 800 so that view holders exist for the visible rows. Call it
     * again after any change to the data.
     */
    private static RecyclerView list(StoredCachesActivity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.stored_caches_list);
        layOut(list, 480, 800);
        return list;
    }

    /**
     * Throws NullPointerException if the position is not laid out, because no view holder is bound
     * for it.
     */
    private static TextView rowText(RecyclerView list, int position, int id) {
        return (TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /**
     * A null typeface is the default and counts as not bold.
     */
    private static boolean isBold(TextView view) {
        return view.getTypeface() != null && view.getTypeface().getStyle() == Typeface.BOLD;
    }

    /**
     * Each call takes the oldest started intent not yet read, so calls must follow the order in
     * which the screens were started.
     */
    private static String startedActivity(StoredCachesActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void listShowsRowsMarksCurrentAndShowsDistanceAfterPreciseFix() throws Exception {
        addByLink("id=GC111&name=Alpha&parking=52.0;6.0");
        // Beta lies 0.01° of latitude north of Alpha, about 0.01 × 111 km, which rounds to the 1.1
        // km shown below.
        addByLink("id=GC222&name=Beta&parking=52.01;6.0");
        StoredCachesActivity activity = start(StoredCachesActivity.class);
        RecyclerView list = list(activity);

        assertEquals(2, list.getAdapter().getItemCount());
        // the last added cache is the current one, and shown bold
        assertEquals("Beta", rowText(list, 0, R.id.detail_title).getText().toString());
        assertEquals("GC222", rowText(list, 0, R.id.detail_gccode).getText().toString());
        assertTrue(isBold(rowText(list, 0, R.id.detail_title)));
        assertFalse(isBold(rowText(list, 1, R.id.detail_title)));
        // With no fix yet, distances stay hidden.
        assertFalse(rowText(list, 1, R.id.detail_distance).isShown());

        // a rough fix is ignored, a fix better than 50 m reaches the rows through the location provider
        simulateFix(52.0, 6.0, 200);
        // The list is laid out again so that any change from the rough fix would show.
        assertFalse(rowText(list(activity), 1, R.id.detail_distance).isShown());
        simulateFix(52.0, 6.0, 10);
        list = list(activity);
        // The fix sits on Alpha, so its distance is 0 m.
        assertEquals("0 m", rowText(list, 1, R.id.detail_distance).getText().toString());
        assertEquals("1.1 km", rowText(list, 0, R.id.detail_distance).getText().toString());
    }

    @Test
    public void searchSortAndDeleteAfterConfirming() throws Exception {
        // Names and codes are crossed so that sorting by name and sorting by code put different
        // caches first.
        addByLink("id=GC333&name=Charlie");
        addByLink("id=GC111&name=Bravo");
        addByLink("id=GC222&name=Alpha");
        StoredCachesActivity activity = start(StoredCachesActivity.class);

        shadowOf(activity).clickMenuItem(R.id.action_sort_name);
        assertEquals("Alpha", rowText(list(activity), 0, R.id.detail_title).getText().toString());
        shadowOf(activity).clickMenuItem(R.id.action_sort_gccode);
        assertEquals("GC111", rowText(list(activity), 0, R.id.detail_gccode).getText().toString());

        // Fills a fresh menu through onCreateOptionsMenu to reach the SearchView whose query
        // filters the list.
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        SearchView search = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        // The lower-case query still finds "Charlie", so name matching ignores case.
        search.setQuery("char", false);
        RecyclerView list = list(activity);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("GC333", rowText(list, 0, R.id.detail_gccode).getText().toString());

        // A long press asks for confirmation, and only the positive button deletes.
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The row vanishes from the filtered list, and the cache is removed from the model as
        // well.
        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse(Model.getModel().containsCache("GC333"));
        assertEquals(2, Model.getModel().get_cachelist().size());
    }

    @Test
    public void buttonsAndMenuStartTheirScreens() throws Exception {
        StoredCachesActivity activity = start(StoredCachesActivity.class);
        // With no caches, the empty view with its own add button is shown.
        assertTrue(activity.findViewById(R.id.stored_caches_empty).isShown());
        activity.findViewById(R.id.stored_caches_add_first).performClick();
        assertEquals(AddCache1SearchActivity.class.getName(), startedActivity(activity));
        shadowOf(activity).clickMenuItem(R.id.action_add);
        assertEquals(AddCache1SearchActivity.class.getName(), startedActivity(activity));
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), startedActivity(activity));

        addByLink("id=GC444&name=Delta");
        // Started again so the list picks up the added cache.
        activity = start(StoredCachesActivity.class);
        activity.findViewById(R.id.fab_map).performClick();
        assertEquals(CacheMapActivity.class.getName(), startedActivity(activity));
        list(activity).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(CacheActivity.class.getName(), startedActivity(activity));
        // Tapping a row also makes it the current cache.
        assertEquals("GC444", Model.getModel().get_curCache().get_gcCode());
    }

    @Test
    public void linkImportAddsOpensOverwritesAndRefusesLocked() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("elviza://add/cache?id=GC555&name=Echo"));
        StoredCachesActivity activity = start(StoredCachesActivity.class, link);
        assertEquals(CacheActivity.class.getName(), startedActivity(activity));
        assertEquals("Echo", Model.getModel().get_curCache().get_name());

        // The same gc code arrives again, so the screen asks before overwriting; the positive
        // button accepts.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("elviza://add/cache?id=GC555&name=Foxtrot")));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Foxtrot", Model.getModel().getCache("GC555").get_name());

        Model.getModel().set_cache_locked(true);
        // Once the cache is locked, the link shows the refusal message and the stored name is
        // kept.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("elviza://add/cache?id=GC555&name=Golf")));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.CL_url_locked),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("Foxtrot", Model.getModel().getCache("GC555").get_name());
    }

    @Test
    public void cacheImportedByLinkAndEditedShowsOnceWithItsNewName() throws Exception {
        // Built with a controller so the list can be paused and resumed around the edit.
        ActivityController<StoredCachesActivity> controller = Robolectric.buildActivity(StoredCachesActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("elviza://add/cache?id=GC5WQ2R&name=Millstone&size=2"))).setup();
        assertEquals(CacheActivity.class.getName(), startedActivity(controller.get()));
        CacheDetailActivity editor = start(CacheDetailActivity.class);
        ((EditText) editor.findViewById(R.id.edit_cache_title)).setText("Millstone Bridge");
        // Toggling found is part of the edit the list has to survive without showing a second row.
        editor.findViewById(R.id.edit_cache_found_switch).performClick();

        // Resuming reloads the rows from the model.
        controller.pause().resume(); // back to the list
        RecyclerView list = list(controller.get());
        controller.pause().stop().destroy();
        // The list view is still readable after destroy, and it holds one row with the edited
        // name.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Millstone Bridge", rowText(list, 0, R.id.detail_title).getText().toString());
    }
}

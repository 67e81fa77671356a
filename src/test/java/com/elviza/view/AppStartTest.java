/*
 * Checks two start-up behaviours of the app. First, a fresh App fetches the service list from the
 * stub server. After a simulated process restart, the App restores the current cache, the cache
 * list and the saved search filter. Second, choosing feet in the settings changes the Model's
 * default measuring unit at once.
 */
package com.elviza.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.ListPreference;

import com.elviza.view.model.Model;
import com.elviza.view.util.BusProvider;
import com.elviza.view.util.LocationProvider;
import com.elviza.view.util.Preferences;
import com.elviza.view.util.SearchFilter;
import com.elviza.view.view.App;
import com.elviza.view.view.activity.SettingsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AppStartTest extends AppTest {

    @Test
    public void startFetchesServiceListAndRestoresCurrentCache() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        // Polls up to 100 times, 50 ms apart (about five seconds in all), running the main looper
        // on each pass so the fetched service list can arrive and be written to preferences.
        for (int i = 0; i < 100 && Preferences.getPreference(app, "json_sourcelist").isEmpty(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(Preferences.getPreference(app, "json_sourcelist").contains("opencaching.de"));

        addByLink("id=GC777&name=India");
        addByLink("id=GC888&name=Juliet");
        Model.getModel().set_curCache(Model.getModel().getCache("GC777"));
        // The filter is applied before the restart, so the new SearchFilter built after onCreate
        // must read these choices back rather than take its defaults.
        new SearchFilter(false, false, false, true, false, false).applyChanges(); // finds, all types and multi off
        // the process ends and Android starts the App again
        BusProvider.getInstance().unregister(LocationProvider.getInstance());
        // The cleanup swaps in a fresh Model that keeps only the database, so the onCreate below
        // must rebuild the current cache and the list of two caches from storage.
        closeActivitiesAndBus();
        app.onCreate();
        assertEquals("India", Model.getModel().get_curCache().get_name());
        assertEquals(2, Model.getModel().get_cachelist().size());
        SearchFilter filter = new SearchFilter();
        assertFalse(filter.includeMyFinds());
        assertEquals("T", filter.typesString());
    }

    @Test
    @SuppressWarnings("deprecation")
    public void unitChosenInSettingsIsUsedAtOnce() {
        SettingsActivity settings = start(SettingsActivity.class);
        assertTrue(settings.getActionBar().isShowing());
        assertEquals(settings.getString(R.string.cl_settings_title), settings.getActionBar().getTitle());
        // Starts at 0 and becomes 1 as soon as setValue runs, with no restart of the settings
        // screen.
        assertEquals(0, Model.getModel().get_default_measuringUnit());
        ListPreference unit = (ListPreference) settings.findPreference("measurement_unit_new");
        unit.setValue(settings.getString(R.string.feet));
        assertEquals(1, Model.getModel().get_default_measuringUnit());
    }
}

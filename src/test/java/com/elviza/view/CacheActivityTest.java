/*
 * Exercises the cache screen: its title, its four tab pages, the description page with its hint
 * and scrolling details card, and the menu. It checks which menu items show for a cache's code and
 * lock state, and the dialog offered when location is off. Each test first adds a cache by link,
 * so CacheActivity opens on it as the current cache. The helper started turns the next launched
 * intent into a class name or a data URI for comparison.
 */
package com.elviza.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elviza.view.model.Model;
import com.elviza.view.view.activity.AboutActivity;
import com.elviza.view.view.activity.BackupActivity;
import com.elviza.view.view.activity.CacheActivity;
import com.elviza.view.view.activity.CacheDetailActivity;
import com.elviza.view.view.activity.NotesActivity;
import com.elviza.view.view.activity.WebServerActivity;
import com.elviza.view.view.customview.ObservableWebView;
import com.elviza.view.view.fragment.CacheCluesFragment;
import com.elviza.view.view.fragment.CacheDescriptionFragment;
import com.elviza.view.view.fragment.CachePhotosFragment;
import com.elviza.view.view.fragment.CacheWaypointsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class CacheActivityTest extends AppTest {

    /**
     * Consumes one started intent per call, so in a loop each call checks what the click just
     * before it launched; explicit intents give their class name, others such as a browser view
     * give their data string.
     */
    private static String started(CacheActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString();
    }

    @Test
    public void opensWithNameAndFourIconTabs() throws Exception {
        addByLink("id=GC111&name=Alpha");
        CacheActivity activity = start(CacheActivity.class);
        assertEquals("Alpha", activity.getSupportActionBar().getTitle());
        assertNull(ShadowAlertDialog.getLatestAlertDialog()); // location is on

        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        // The sliding tab layout's first child is the strip holding one view per tab, so its child
        // count is the number of tabs.
        ViewGroup tabStrip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.sliding_tabs)).getChildAt(0);
        assertEquals(4, tabStrip.getChildCount());
        int[] icons = {R.drawable.ic_description_white_24dp, R.drawable.ic_action_flag_48,
                R.drawable.puzzelpiece_small, R.drawable.ic_action_photo};
        Class<?>[] pages = {CacheDescriptionFragment.class, CacheWaypointsFragment.class,
                CacheCluesFragment.class, CachePhotosFragment.class};
        // Walking from the last tab down makes every click a real page change, including the final
        // click on tab 0, the pager's starting page.
        for (int i = 3; i >= 0; i--) {
            ImageView icon = (ImageView) tabStrip.getChildAt(i).findViewById(R.id.imageView);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
            tabStrip.getChildAt(i).performClick();
            idle();
            assertEquals(i, pager.getCurrentItem());
            // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so
            // this finds the fragment shown at position i.
            Fragment page = activity.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + i);
            assertEquals(pages[i], page.getClass());
            assertTrue(page.isResumed());
            // the page change reaches the activity: the list icon (Up) only on the description tab
            assertEquals(i == 0, (activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        }
    }

    @Test
    public void descriptionWithHintAndCardThatOpensTheEditorAndServicePage() throws Exception {
        // The description and hint are URL-encoded HTML: the description's bold tags must stay
        // markup, while the hint "Left <3" must reach the page escaped as "Left &lt;3".
        addByLink("id=OC123&name=Bravo&description=%3Cb%3EUnder+the+bridge%3C%2Fb%3E&hint=Left+%3C3");
        CacheActivity activity = start(CacheActivity.class);
        ObservableWebView page = (ObservableWebView) activity.findViewById(R.id.addcache_info);
        // Reads the HTML most recently passed to loadDataWithBaseURL on the description's web
        // view.
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<b>Under the bridge</b>"));
        assertTrue(html.contains("value='Show hint'"));
        assertTrue(html.contains("<div id=\"hinttext\">Left &lt;3</div>"));

        // the details card scrolls away with the page
        page.scrollTo(0, 40);
        // Scrolling the web view 40 pixels down moves the details card up by as much, through a
        // top margin of -40.
        assertEquals(-40, ((FrameLayout.LayoutParams) activity.findViewById(R.id.descr_details_container)
                .getLayoutParams()).topMargin);

        shadowOf(activity).clickMenuItem(R.id.action_browser);
        // For an id starting with OC, the browser action opens the service's view page with the id
        // as the wp parameter.
        assertEquals("http://www.opencaching.de/viewcache.php?wp=OC123", started(activity));
        activity.findViewById(R.id.descr_details).performClick();
        assertEquals(CacheDetailActivity.class.getName(), started(activity));
    }

    @Test
    public void menuOpensItsScreensLogOnlyForGcAndNoWebServerWhenLocked() throws Exception {
        addByLink("id=OC123&name=Bravo");
        CacheActivity activity = start(CacheActivity.class);
        // Parallel arrays: clicking items[i] must start screens[i].
        int[] items = {R.id.action_notes, R.id.action_backup, R.id.action_about, R.id.action_webserver};
        Class<?>[] screens = {NotesActivity.class, BackupActivity.class, AboutActivity.class, WebServerActivity.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(activity).clickMenuItem(items[i]);
            assertEquals(screens[i].getName(), started(activity));
        }
        // A fresh MenuBuilder is filled and prepared by hand so that item visibility can be read
        // straight after onPrepareOptionsMenu.
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.action_log).isVisible());
        assertTrue(menu.findItem(R.id.action_webserver).isVisible());

        // Giving the cache a code starting with GC and locking it, then preparing the same menu
        // again, must show the log item and hide the web server item.
        Model.getModel().set_cache_gcCode("GC123");
        Model.getModel().set_cache_locked(true);
        activity.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.action_log).isVisible());
        assertFalse(menu.findItem(R.id.action_webserver).isVisible());
    }

    @Test
    public void withLocationOffOffersTheSettingsUnlessSwitchedOff() throws Exception {
        addByLink("id=GC111&name=Alpha");
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With both providers off, the activity sees no location source when it starts.
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("show_gps_error_message", false).commit();
        // With the message preference off, a full lifecycle must pass without any dialog.
        Robolectric.buildActivity(CacheActivity.class).setup().pause().stop().destroy();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("show_gps_error_message", true).commit();
        CacheActivity activity = start(CacheActivity.class);
        // With the preference back on, exactly one dialog is shown, and its positive button must
        // open the location source settings.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}

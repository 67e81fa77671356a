/*
 * Robolectric tests of the add-cache flow: the search screen, the result list, the cache preview
 * and the sign-in round trip through the browser. Each test signs in where it needs to, starts
 * each activity with the intent the previous screen produced and then checks rows, dialogs,
 * snackbars and the shared Model. The helpers below find views, read texts and click so that work
 * queued on the main thread has run before the asserts. In the result list row 0 is the header and
 * the last row holds the search-more text, so codes() reads only the rows between them.
 */
package com.elviza.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Parcel;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elviza.view.model.Cache;
import com.elviza.view.model.Model;
import com.elviza.view.model.SearchResult;
import com.elviza.view.util.Preferences;
import com.elviza.view.view.activity.AddCache1SearchActivity;
import com.elviza.view.view.activity.AddCache2ResultsActivity;
import com.elviza.view.view.activity.AddCache3DetailsActivity;
import com.elviza.view.view.activity.SearchResultMapActivity;
import com.elviza.view.view.activity.StoredCachesActivity;
import com.elviza.view.view.fragment.AccountFragment;
import com.google.android.gms.maps.SupportMapFragment;
import com.nispok.snackbar.SnackbarManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Adding caches from the online service, against the replacement cloud server (stubs/server). */
public class AddCacheTest extends AppTest {

    @Before
    public void backgroundWorkRunsInPlace() {
        // With every AsyncTask body run at once on the test thread, a test only has to idle the
        // main looper for the result to be delivered.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // its answer still comes through the main looper
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Intent as the search screen builds it for a geocaching.com search; center is a place name or
     * coordinate text.
     */
    private static Intent resultsFor(String center) {
        return new Intent(app(), AddCache2ResultsActivity.class)
                .putExtra("service", "geocaching.com").putExtra("center", center);
    }

    private AddCache2ResultsActivity results(String center) {
        return start(AddCache2ResultsActivity.class, resultsFor(center));
    }

    private AddCache3DetailsActivity preview(String code) {
        return start(AddCache3DetailsActivity.class,
                new Intent(app(), AddCache3DetailsActivity.class).putExtra("code", code));
    }

    /**
     * Lays the list out 480 by 20000 px so that rows far down the list are bound too and
     * findViewHolderForAdapterPosition finds them.
     */
    private static RecyclerView list(Activity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.my_recycler_view);
        layOut(list, 480, 20000);
        return list;
    }

    private static View row(RecyclerView list, int position) {
        // Throws a NullPointerException when the position has no bound view holder.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View lastRow(Activity activity) {
        RecyclerView list = list(activity);
        return row(list, list.getAdapter().getItemCount() - 1);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The cache codes of the result rows, in list order. */
    private static List<String> codes(Activity activity) {
        RecyclerView list = list(activity);
        List<String> codes = new ArrayList<>();
        // Starting at 1 and stopping before the last item skips the header row and the search-more
        // row.
        for (int i = 1; i < list.getAdapter().getItemCount() - 1; i++) {
            codes.add(text(row(list, i), R.id.detail_gccode));
        }
        return codes;
    }

    /** Clicks as a user does: what the click queued on the main thread runs too. */
    private static void click(View view) {
        view.performClick();
        idle();
    }

    private static String snackbarText() {
        // Reads the snackbar the snackbar library is showing now; it fails when none is shown.
        return SnackbarManager.getCurrentSnackbar().getText().toString();
    }

    @Test
    public void servicesFromTheServerAndSearchNearTheFixNearestFirst() throws Exception {
        signIn("geocaching.com", "alice");
        // signIn happens before the screen starts, so the service list must already have arrived
        // when the spinner is read.
        idle(); // the App fetched the service list when it started
        AddCache1SearchActivity search = start(AddCache1SearchActivity.class);
        Spinner services = (Spinner) search.findViewById(R.id.addcache_spinner_website);
        assertEquals(Arrays.asList("geocaching.com", "opencaching.de"),
                Arrays.asList(services.getItemAtPosition(0), services.getItemAtPosition(1)));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.2550);
        fix.setLongitude(6.1639);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        // The fix is fed through the shadow LocationManager, and idle lets the search screen
        // receive it before the nearby button is pressed.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();
        click(search.findViewById(R.id.addcache_btn_nearby));
        Intent nearby = shadowOf(search).getNextStartedActivity();
        // 52.2550 gives 52° and 0.2550 × 60 = 15.300 minutes; 6.1639 gives 6° and 9.834 minutes,
        // with the longitude degrees padded to three digits.
        assertEquals("N 52°15.300 E 006°09.834", nearby.getStringExtra("center"));

        AddCache2ResultsActivity results = start(AddCache2ResultsActivity.class, nearby);
        RecyclerView list = list(results);
        // One header row, a page of 20 results and one footer row.
        assertEquals(1 + 20 + 1, list.getAdapter().getItemCount());
        assertEquals(nearby.getStringExtra("center"), text(row(list, 0), R.id.list_header_text));
        assertEquals("GC1A001", text(row(list, 1), R.id.detail_gccode));
        assertEquals("250 m", text(row(list, 1), R.id.detail_distance));
        // Arrow rotations are compared within half a degree: 0 for the first cache and 67 for the
        // second.
        assertEquals(0, row(list, 1).findViewById(R.id.detail_arrow).getRotation(), 0.5);
        assertEquals("GC1A002", text(row(list, 2), R.id.detail_gccode));
        assertEquals("700 m", text(row(list, 2), R.id.detail_distance));
        assertEquals(67, row(list, 2).findViewById(R.id.detail_arrow).getRotation(), 0.5);

        click(results.findViewById(R.id.fab_map));
        assertEquals(SearchResultMapActivity.class.getName(),
                shadowOf(results).getNextStartedActivity().getComponent().getClassName());
        // After the map is opened the Model holds the same 20 results as the list.
        assertEquals(20, Model.getModel().get_curSearchResults().size());
        click(row(list, 2));
        Intent preview = shadowOf(results).getNextStartedActivity();
        assertEquals(AddCache3DetailsActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("GC1A002", preview.getStringExtra("code"));
        // The preview gets the chosen result as JSON text as well as its code, so it can show it
        // without a second search.
        assertTrue(preview.getStringExtra("resultJSON").contains("Deventer - Waag"));
        click(row(list, 0)); // the header and the row around "search more" open nothing
        click(row(list, 21));
        // getNextStartedActivity already took the preview intent above, so null here means neither
        // click started anything.
        assertNull(shadowOf(results).getNextStartedActivity());
    }

    @Test
    public void aResultThatArrivesWhileTheScreenIsPausedShowsOnReturn() throws Exception {
        signIn("geocaching.com", "alice");
        ActivityController<AddCache2ResultsActivity> controller =
                Robolectric.buildActivity(AddCache2ResultsActivity.class, resultsFor("Deventer")).create().start().resume();
        try {
            controller.pause().stop(); // the user leaves while the search runs
            idle(); // its answer arrives
            controller.restart().resume();
            // A full page and a visible search-more text show the answer received while stopped
            // was applied on resume.
            assertEquals(20, codes(controller.get()).size());
            assertEquals(View.VISIBLE, lastRow(controller.get()).findViewById(R.id.searchmore_txt).getVisibility());
        } finally {
            // Runs even when an assertion fails, so the activity does not outlive the test.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void searchNearATypedPlaceOrAnUnknownOne() throws Exception {
        signIn("geocaching.com", "alice");
        AddCache1SearchActivity search = start(AddCache1SearchActivity.class);
        ((TextView) search.findViewById(R.id.addcache_input_city)).setText("Enschede");
        click(search.findViewById(R.id.addcache_btn_searchcity));
        AddCache2ResultsActivity results = start(AddCache2ResultsActivity.class,
                shadowOf(search).getNextStartedActivity());
        assertEquals("Enschede", text(row(list(results), 0), R.id.list_header_text));
        assertEquals(Arrays.asList("GC2B001", "GC2B002", "GC2B003"), codes(results).subList(0, 3));

        results = results("Atlantis");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.AL_geocoding_alert_text), shadowOf(dialog).getMessage().toString());
        click(dialog.getButton(DialogInterface.BUTTON_NEUTRAL));
        assertTrue(results.isFinishing());
    }

    @Test
    public void createEmptyCacheByHand() {
        AddCache1SearchActivity search = start(AddCache1SearchActivity.class);
        click(search.findViewById(R.id.addcache_btn_create));
        assertEquals(1, Model.getModel().get_cachelist().size());
        assertTrue(search.isFinishing());
    }

    @Test
    public void accountMenuSignsInThroughTheBrowserAndItsCallback() throws Exception {
        ActivityController<AddCache1SearchActivity> controller =
                Robolectric.buildActivity(AddCache1SearchActivity.class).setup();
        try {
            AddCache1SearchActivity search = controller.get();
            shadowOf(search).clickMenuItem(R.id.action_account);
            idle();
            View account = ((DialogFragment) search.getSupportFragmentManager().findFragmentByTag("Account")).getView();
            assertEquals(app().getString(R.string.userinfo_no_username), text(account, R.id.userinfo_username));
            click(account.findViewById(R.id.userinfo_userbutton));
            Uri page = shadowOf(search).getNextStartedActivity().getData();
            // The state value is made by the app for this sign-in and must come back unchanged in
            // the callback; here it is 36 characters long.
            String state = page.getQueryParameter("state");
            assertEquals(AccountFragment.LOGIN_PAGE + "?src=android&service=geocaching.com&state=" + state, page.toString());
            assertEquals(36, state.length());
            controller.pause().stop(); // the browser is in front

            // a callback of a sign-in that this app did not open is not taken
            Uri other = signInPage(Uri.parse(AccountFragment.LOGIN_PAGE + "?src=android&service=geocaching.com"), "alice");
            // The unrelated page carries no state parameter, so it must leave the stored username
            // empty.
            controller.restart().newIntent(new Intent(Intent.ACTION_VIEW, other)).resume();
            idle();
            assertEquals("", Model.getModel().get_username_for_service("geocaching.com"));
            controller.pause().stop();

            Intent callback = new Intent(Intent.ACTION_VIEW, signInPage(page, "bob"));
            // The manifest must send a VIEW intent with the callback link to this activity,
            // checked through the package manager.
            assertEquals(AddCache1SearchActivity.class.getName(),
                    app().getPackageManager().resolveActivity(callback, 0).activityInfo.name);
            controller.restart().newIntent(callback).resume(); // singleTop: the same screen gets the link
            idle();
            // The token query value of the callback link becomes the stored access token for the
            // service.
            assertEquals("bob", Model.getModel().get_username_for_service("geocaching.com"));
            assertEquals(callback.getData().getQueryParameter("token"),
                    Model.getModel().get_accestoken_for_service("geocaching.com"));
            assertEquals(app().getString(R.string.addcache_authorization_confirmation), snackbarText());
            // The account dialog opened earlier updates in place with the new user name and member
            // type.
            assertEquals("bob", text(account, R.id.userinfo_username));
            assertEquals(app().getString(R.string.userinfo_formatted_type, "Basic"),
                    text(account, R.id.userinfo_membertype));
            assertTrue(account.findViewById(R.id.userinfo_membertype).isShown());
        } finally {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void accountDialogStillShowsTheSignedInUserAfterARotation() throws Exception {
        signIn("geocaching.com", "alice");
        AddCache1SearchActivity search = start(AddCache1SearchActivity.class);
        shadowOf(search).clickMenuItem(R.id.action_account);
        idle();
        search = recreate(search);
        View account = ((DialogFragment) search.getSupportFragmentManager().findFragmentByTag("Account")).getView();
        assertEquals("alice", text(account, R.id.userinfo_username));
        assertEquals(app().getString(R.string.userinfo_switchuser), text(account, R.id.userinfo_userbutton));
    }

    @Test
    public void codeLookupWithoutSignInFinishesQuietlyAndTheLoginDialogOpensTheSignInPage() {
        AddCache1SearchActivity search = start(AddCache1SearchActivity.class);
        ((TextView) search.findViewById(R.id.addcache_input_code)).setText("GC1A001");
        click(search.findViewById(R.id.addcache_btn_searchcode));
        Intent lookUp = shadowOf(search).getNextStartedActivity();
        AddCache3DetailsActivity preview = start(AddCache3DetailsActivity.class, lookUp);
        assertTrue(preview.isFinishing());
        // Result code 1, replayed below with receiveResult, is what makes the search screen open
        // the login dialog.
        assertEquals(1, shadowOf(preview).getResultCode());
        assertNull(ShadowAlertDialog.getLatestAlertDialog()); // not "not found" as well

        shadowOf(search).receiveResult(lookUp, 1, null);
        idle();
        // The login dialog lives in the framework fragment manager under the tag "dialog", not in
        // the support one that holds the account dialog.
        Dialog login = ((android.app.DialogFragment) search.getFragmentManager().findFragmentByTag("dialog")).getDialog();
        assertTrue(shadowOf((AlertDialog) login).getMessage().toString().contains("geocaching.com"));
        click(((AlertDialog) login).getButton(DialogInterface.BUTTON_POSITIVE));
        Uri page = shadowOf(search).getNextStartedActivity().getData();
        // The login dialog opens the same sign-in page as the account dialog, including a state
        // value.
        assertEquals(AccountFragment.LOGIN_PAGE + "?src=android&service=geocaching.com&state="
                + page.getQueryParameter("state"), page.toString());
    }

    @Test
    public void moreResultsOnDemandUntilTheServiceHasNoMore() throws Exception {
        signIn("geocaching.com", "alice");
        AddCache2ResultsActivity results = results("Deventer");
        assertEquals(20, codes(results).size());
        click(lastRow(results).findViewById(R.id.searchmore_txt));
        // The three appended codes follow the first 20 in the list, here in descending order.
        assertEquals(Arrays.asList("GC2B003", "GC2B002", "GC2B001"), codes(results).subList(20, 23));
        click(lastRow(results).findViewById(R.id.searchmore_txt));
        assertEquals(23, codes(results).size());
        assertEquals(app().getString(R.string.no_more_search_results), snackbarText());
        assertFalse(lastRow(results).findViewById(R.id.searchmore_txt).isShown());
    }

    @Test
    public void filterStartsANewSearchAndExcludesMyFindsFromTheFirstPage() throws Exception {
        signIn("geocaching.com", "alice");
        AddCache2ResultsActivity results = results("Deventer");
        shadowOf(results).clickMenuItem(R.id.action_filter);
        idle();
        AlertDialog filter = ShadowAlertDialog.getLatestAlertDialog();
        click(filter.findViewById(R.id.addcache_switch_show_finds)); // off: without my finds
        click(filter.findViewById(R.id.addcache_switch_filter_type)); // off: only the ticked types
        click(filter.getButton(DialogInterface.BUTTON_POSITIVE)); // multi is ticked by default
        List<String> multisNotFound = Arrays.asList("GC1A007", "GC1A013", "GC1A018", "GC2B002");
        // Only the multis that alice has not found remain.
        assertEquals(multisNotFound, codes(results));

        // A fresh search gives the same list, so the filter settings outlive the screen that set
        // them.
        assertEquals(multisNotFound, codes(results("Deventer"))); // GC1A002 is alice's find
    }

    @Test
    public void basicMemberGetsTheBrowserLinkInsteadOfTheFilter() throws Exception {
        signIn("geocaching.com", "bob");
        AddCache2ResultsActivity results = results("Deventer");
        // Calling the activity's own menu callbacks on a RoboMenu fills it, so item visibility can
        // be read directly.
        Menu menu = new RoboMenu(results);
        results.onCreateOptionsMenu(menu);
        results.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.action_filter).isVisible());
        assertTrue(menu.findItem(R.id.action_browser).isVisible());
        shadowOf(results).clickMenuItem(R.id.action_browser);
        assertEquals("http://www.geocaching.com/seek/nearest.aspx?lat=52.255000&lng=6.163900&dist=200",
                shadowOf(results).getNextStartedActivity().getDataString());
    }

    @Test
    public void fullPreviewShowsDescriptionLogsAndBugsThenAddsWithWaypoints() throws Exception {
        signIn("geocaching.com", "alice");
        AddCache2ResultsActivity results = results("Deventer");
        click(row(list(results), 1));
        AddCache3DetailsActivity preview = start(AddCache3DetailsActivity.class,
                shadowOf(results).getNextStartedActivity());
        assertEquals("Deventer - Brink", text(preview.findViewById(R.id.cachedetailview), R.id.detail_title));
        assertTrue(preview.findViewById(R.id.addcache3_add_container).isShown());
        WebView description = (WebView) preview.findViewById(R.id.addcache_info);
        // The description goes into the WebView through loadDataWithBaseURL, whose last data the
        // shadow keeps.
        assertTrue(shadowOf(description).getLastLoadDataWithBaseURL().data.contains("A walk to the Brink"));

        click(preview.findViewById(R.id.tab_logs));
        ViewGroup logs = (ViewGroup) preview.findViewById(R.id.cl_logs_list);
        assertEquals(3, logs.getChildCount());
        assertEquals("alice", text(logs.getChildAt(0), R.id.log_user)); // newest first
        click(preview.findViewById(R.id.tab_bugs));
        ViewGroup bugs = (ViewGroup) preview.findViewById(R.id.cl_bugs_list);
        assertEquals("Travelling Frog", text(bugs.getChildAt(0), R.id.bug_name));
        click(preview.findViewById(R.id.tab_map));
        assertTrue(preview.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SupportMapFragment);
        // the result can go to another screen as an extra, which parcels it
        Parcel parcel = Parcel.obtain();
        // Writing the intent to a Parcel and reading it back sends the SearchResult through
        // Serializable, so the check below shows logs, bugs and waypoints survive it.
        new Intent().putExtra("result", preview.getSearchResult()).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        SearchResult passed = (SearchResult) Intent.CREATOR.createFromParcel(parcel).getSerializableExtra("result");
        assertEquals("GC1A001 3 Travelling Frog 2", passed.get_gcCode() + " " + passed.getLogs().size() + " "
                + passed.getBugs().get(0).getString("name") + " " + passed.getWaypoints().size());

        click(preview.findViewById(R.id.searchresult_addtolist));
        Intent storedCaches = shadowOf(preview).getNextStartedActivity();
        assertEquals(StoredCachesActivity.class.getName(), storedCaches.getComponent().getClassName());
        // CLEAR_TOP brings a stored caches screen already in the back stack to the front and
        // closes the screens above it.
        assertTrue((storedCaches.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        Cache added = Model.getModel().get_curCache();
        assertEquals("GC1A001", added.get_gcCode());
        assertFalse(added.get_isLite());
        // The preview's two waypoints are stored with the added cache.
        assertEquals(2, Model.getModel().get_curCacheInfo().get_waypoints().size());
    }

    @Test
    public void liteAnswerShowsFullDownloadsLeftAndAddsBasicOrFull() throws Exception {
        signIn("geocaching.com", "bob");
        AddCache3DetailsActivity preview = preview("GC1A003");
        assertTrue(preview.findViewById(R.id.lightresult).isShown());
        // bob starts with 3 full downloads left.
        assertEquals(app().getString(R.string.GC_remaining_text, 3), text(preview, R.id.addcache3_light_nr_left));
        click(preview.findViewById(R.id.addcache3_light_add_basic));
        assertEquals(StoredCachesActivity.class.getName(),
                shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
        assertEquals("GC1A003", Model.getModel().get_curCache().get_gcCode());
        assertTrue(Model.getModel().get_curCache().get_isLite());

        preview = preview("GC1A005");
        click(preview.findViewById(R.id.addcache3_light_add_full));
        assertEquals("GC1A005", Model.getModel().get_curCache().get_gcCode());
        assertFalse(Model.getModel().get_curCache().get_isLite());
        // One full download takes the count kept in the fcrunlr preference from 3 to 2.
        assertEquals(2, Preferences.getPreferenceInt(app(), "fcrunlr"));
        assertEquals(StoredCachesActivity.class.getName(),
                shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
    }
}

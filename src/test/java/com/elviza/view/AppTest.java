package com.elviza.view;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.elviza.view.model.Model;
import com.elviza.view.util.BusProvider;
import com.elviza.view.util.LocationProvider;
import com.elviza.view.view.fragment.AccountFragment;
import com.elviza.stubserver.CloudServer;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's Robolectric tests. Each test gets a new App (and database); the event bus and
 * the Model are static, so what a test left in them is cleared afterwards.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON) // the App starts after the static part below: it asks the server
public abstract class AppTest {

    /** The replacement cloud server, started once per JVM; the app's web service and sign-in page point at it. */
    protected static final CloudServer SERVER;

    static {
        try {
            String base = CloudServer.start(new File("stubs/server/data"));
            System.setProperty("elviza.website", base);
            System.setProperty("elviza.login", base + "login");
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
        SERVER = CloudServer.running();
    }

    /** Does what the browser does with the sign-in page: signs in as user; returns where it sends the browser. */
    protected static Uri signInPage(Uri page, String user) throws IOException {
        HttpURLConnection browser = (HttpURLConnection) new URL(page + "&user=" + user).openConnection();
        browser.setInstanceFollowRedirects(false);
        return Uri.parse(browser.getHeaderField("Location"));
    }

    /** Adds a cache as the user does by opening its link (elviza://add/cache?query); it becomes the current cache. */
    protected static void addByLink(String query) throws Exception {
        RuntimeEnvironment.getApplication(); // the App starts, and with it the Model
        assertTrue(Model.getModel().handleOpenURL(Uri.parse("elviza://add/cache?" + query)));
    }

    /** Signs in to the service on the browser page and stores what the app's callback link brings. */
    protected static void signIn(String service, String user) throws IOException {
        RuntimeEnvironment.getApplication(); // the App starts, and with it the Model
        Uri back = signInPage(Uri.parse(AccountFragment.LOGIN_PAGE + "?src=android&service=" + service), user);
        Model.getModel().store_user_info_for_service(back.getQueryParameter("service"),
                back.getQueryParameter("user"), back.getQueryParameter("token"), back.getQueryParameter("membertype"));
    }

    private final List<ActivityController<?>> controllers = new ArrayList<>();

    /** Creates, starts and resumes the activity as Android would. */
    protected <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        controllers.add(controller);
        idle();
        return controller.get();
    }

    protected <T extends Activity> T start(Class<T> activityClass) {
        return start(activityClass, null);
    }

    /** Recreates the activity started here as a rotation does; returns the new one. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T recreate(T activity) {
        for (ActivityController<?> controller : controllers) {
            if (controller.get() == activity) {
                controller.recreate();
                idle();
                return (T) controller.get();
            }
        }
        throw new IllegalArgumentException("not started here");
    }

    /** Measures and lays out the view at this size, as a screen of that size would. */
    protected static void layOut(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /** Runs what the main thread has queued, e.g. a dialog button's click. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Gives the device a location fix, as the GPS would, a few seconds after the last one. */
    protected static void simulateFix(double latitude, double longitude, float accuracy) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        // the location provider asks for fixes at most every few seconds
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(location);
        idle();
    }

    /** Taps these keys on the formula keyboard. */
    protected static void type(Activity activity, int... codes) {
        KeyboardView keyboard = (KeyboardView) activity.findViewById(R.id.keyboardview);
        for (int code : codes) {
            for (Keyboard.Key key : keyboard.getKeyboard().getKeys()) {
                if (key.codes[0] == code) {
                    float x = keyboard.getPaddingLeft() + key.x + key.width / 2f;
                    float y = keyboard.getPaddingTop() + key.y + key.height / 2f;
                    long t = SystemClock.uptimeMillis();
                    keyboard.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                    keyboard.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
                    idle();
                }
            }
        }
    }

    @After
    public void closeActivitiesAndBus() {
        idle(); // e.g. ButterKnife's re-enabling of clicks, which is static
        for (int i = controllers.size() - 1; i >= 0; i--) {
            try {
                controllers.get(i).pause().stop().destroy();
            } catch (RuntimeException alreadyClosed) {
                // the test closed it itself
            }
        }
        try {
            BusProvider.getInstance().unregister(LocationProvider.getInstance());
        } catch (RuntimeException notRegistered) {
            // nothing to take off
        }
        try {
            // the next test's App starts with a new Model, as a new process would; this App's
            // database stays with it until the App ends
            Constructor<Model> constructor = Model.class.getDeclaredConstructor();
            constructor.setAccessible(true);
            Model fresh = constructor.newInstance();
            Field db = Model.class.getDeclaredField("dbAdapter");
            db.setAccessible(true);
            db.set(fresh, db.get(Model.getModel()));
            Field model = Model.class.getDeclaredField("ref");
            model.setAccessible(true);
            model.set(null, fresh);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}

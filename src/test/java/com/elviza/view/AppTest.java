package com.elviza.view;

import android.app.Activity;
import android.content.Intent;

import com.elviza.view.util.BusProvider;
import com.elviza.view.util.LocationProvider;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's Robolectric tests. Each test gets a new App (and database); the event bus is
 * static, so what a test registered on it is taken off again afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private final List<ActivityController<?>> controllers = new ArrayList<>();

    /** Creates, starts and resumes the activity as Android would. */
    protected <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    protected <T extends Activity> T start(Class<T> activityClass) {
        return start(activityClass, null);
    }

    @After
    public void closeActivitiesAndBus() {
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
    }
}

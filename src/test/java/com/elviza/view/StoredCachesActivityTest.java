package com.elviza.view;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import com.elviza.view.model.Model;
import com.elviza.view.view.activity.StoredCachesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoredCachesActivityTest {

    @Test
    public void listShowsStoredCaches() {
        Model.getModel().add_cache();
        StoredCachesActivity activity = Robolectric.buildActivity(StoredCachesActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.stored_caches_list);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(1, list.getAdapter().getItemCount());
    }
}

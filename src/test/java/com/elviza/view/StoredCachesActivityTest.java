package com.elviza.view;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import com.elviza.view.model.Model;
import com.elviza.view.view.activity.StoredCachesActivity;

import org.junit.Test;

public class StoredCachesActivityTest extends AppTest {

    @Test
    public void listShowsStoredCaches() {
        Model.getModel().add_cache();
        StoredCachesActivity activity = start(StoredCachesActivity.class);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.stored_caches_list);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void secondTestStartsToo() {
        StoredCachesActivity activity = start(StoredCachesActivity.class);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.stored_caches_list);
        assertEquals(0, list.getAdapter().getItemCount());
    }
}

package com.elviza.view.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elviza.view.R;
import com.elviza.view.event.ClueSelectedEvent;
import com.elviza.view.model.Model;
import com.elviza.view.util.BusProvider;
import com.elviza.view.view.adapter.CluesAdapter;
import com.elviza.view.view.util.DividerItemDecoration;
import com.squareup.otto.Subscribe;

/**
 * Clues tab: lists the 26 clues of the current cache; a tapped clue opens CacheClueFragment over
 * the list with a back-stack entry, and the list is refreshed when it shows again.
 */
public class CacheCluesFragment extends Fragment {
    private RecyclerView mRecyclerView;
    private CluesAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Popping back to the list shows it again with the values changed in the clue screen.
        getChildFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                refreshList();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_clues, container, false);

        mRecyclerView = (RecyclerView) v.findViewById(R.id.cl_clues_list);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity()));
        mAdapter = new CluesAdapter(Model.getModel().get_cluelist());
        mRecyclerView.setAdapter(mAdapter);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The list is hidden while a clue is open, also after recreation with a restored back stack.
        refreshList();
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);
        refreshList();
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    private void refreshList() {
        if (mRecyclerView == null) {
            return;
        }
        boolean clueOpen = getChildFragmentManager().getBackStackEntryCount() > 0;
        mRecyclerView.setVisibility(clueOpen ? View.GONE : View.VISIBLE);
        // The model hands out a new array when the current cache changes.
        mAdapter.setClues(Model.getModel().get_cluelist());
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mRecyclerView = null;
    }

    @Subscribe
    public void clueSelected(ClueSelectedEvent event) {
        Model.getModel().set_curClue(event.position);

        FragmentTransaction fTrans = getChildFragmentManager().beginTransaction();
        fTrans.addToBackStack(null);
        fTrans.replace(R.id.cl_clue_container, new CacheClueFragment());
        fTrans.commit();
    }
}

/*
 * Lists photo metadata supplied by a PhotoGalleryAsyncLoader in a RecyclerView, and adds each
 * newly taken photo tagged with the last known location. Every update goes through the single list
 * mFullPhotoLocations, which is handed to the adapter and followed by notifyDataSetChanged. The
 * photo button posts a TakePhotoEvent on the bus. The progress view and the list react to bus
 * events received between onResume and onPause.
 */
package com.elviza.view.view.fragment;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.elviza.view.R;
import com.elviza.view.event.PhotoSucceededEvent;
import com.elviza.view.event.PhotoTakenEvent;
import com.elviza.view.event.TakePhotoEvent;
import com.elviza.view.event.VisibilityEvent;
import com.elviza.view.model.Model;
import com.elviza.view.model.MyLocation;
import com.elviza.view.util.BusProvider;
import com.elviza.view.util.LocationProvider;
import com.elviza.view.view.adapter.PhotoAdapter;
import com.elviza.view.view.util.PhotoGalleryAsyncLoader;
import com.elviza.view.view.util.PhotoMetadata;
import com.squareup.otto.Subscribe;
import com.tonicartos.superslim.LayoutManager;

import java.util.ArrayList;
import java.util.List;

public class CachePhotosFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<PhotoMetadata>> {
    @InjectView(R.id.recyclerview) RecyclerView mRecyclerView;
    @InjectView(R.id.fab_photo) View mPhotoFab;
    @InjectView(R.id.progress) View mProgressView;
    private PhotoAdapter mAdapter;
    /**
     * Filled in place rather than replaced, so the adapter created in onViewCreated shares the
     * same list object.
     */
    protected List<PhotoMetadata> mFullPhotoLocations = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photos, container, false);
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAdapter = new PhotoAdapter(view.getContext(), mFullPhotoLocations);
        mRecyclerView.setLayoutManager(new LayoutManager(getActivity()));
        mRecyclerView.setAdapter(mAdapter);

        // if the cache is locked the fab should be hidden
        mPhotoFab.setVisibility(Model.getModel().get_curCache().get_locked() ? View.GONE : View.VISIBLE);

        // Loader id 0: if a loader with this id already exists, its result is delivered again
        // instead of starting a new load.
        getLoaderManager().initLoader(0, null, this);
    }

    @OnClick(R.id.fab_photo)
    protected void raiseTakePhotoEvent() {
        BusProvider.getInstance().post(new TakePhotoEvent());
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);
        mAdapter.setFullPhotoLocations(mFullPhotoLocations);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public Loader<List<PhotoMetadata>> onCreateLoader(int id, Bundle args) {
        return new PhotoGalleryAsyncLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<List<PhotoMetadata>> loader, List<PhotoMetadata> data) {
        // Clears and copies instead of assigning data, so the list object held by the adapter
        // stays the same; entries added by photoTaken before this load are dropped unless the
        // loader returned them.
        mFullPhotoLocations.clear();
        for (int i = 0; i < data.size(); i++) {
            mFullPhotoLocations.add(data.get(i));
        }

        mAdapter.setFullPhotoLocations(mFullPhotoLocations);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Nothing to release, since the fragment keeps its own copy of the loaded items.
     */
    @Override
    public void onLoaderReset(Loader<List<PhotoMetadata>> loader) {
    }

    // receive events

    @Subscribe public void visibilityChanged(final VisibilityEvent visibilityEvent) {
        // Refreshes the list only when the page becomes visible; a hidden event is ignored.
        if (visibilityEvent.isVisible) {
            mAdapter.setFullPhotoLocations(mFullPhotoLocations);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe public void photoSucceeded(final PhotoSucceededEvent photoSucceededEvent) {
        // A true flag shows the progress view and false hides it; photoTaken also hides it.
        mProgressView.setVisibility(photoSucceededEvent.isPhotoSucceeded() ? View.VISIBLE : View.GONE);
    }

    @Subscribe
    public void photoTaken(PhotoTakenEvent photoTakenEvent) {
        mProgressView.setVisibility(View.GONE);

        // Without a last known location or a photo path, no entry is added, though the progress
        // view is still hidden.
        Location loc = LocationProvider.getInstance().getLastLocation();
        if (loc != null && photoTakenEvent.getPhotoPath() != null) {
            // Android 12+ indexes the camera's output file when the camera starts, so the reload
            // on return may already list the new photo: it is replaced, not listed twice.
            for (int i = mFullPhotoLocations.size() - 1; i >= 0; i--) {
                // Walking backwards lets entries be removed without skipping the one that shifts
                // into the freed index; e.g. with three entries and a match at index 1, index 0 is
                // checked next, unaffected.
                if (photoTakenEvent.getPhotoPath().equals(mFullPhotoLocations.get(i).getFullPhotoLocation())) {
                    mFullPhotoLocations.remove(i);
                }
            }
            // Only the latitude and longitude of the last location are stored with the path, and
            // the entry is appended at the end of the list.
            mFullPhotoLocations.add(new PhotoMetadata(new MyLocation(loc.getLatitude(), loc.getLongitude()),
                photoTakenEvent.getPhotoPath()));
            mAdapter.setFullPhotoLocations(mFullPhotoLocations);
            mAdapter.notifyDataSetChanged();
        }
    }
}

// Stand-in for Google Maps Android API (Play services maps), written for this project with only what
// its code and android-maps-utils 0.4 clustering call.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A platform fragment showing a map, e.g. from a layout's &lt;fragment&gt; tag.
 */
public class MapFragment extends Fragment {

    private MapHost mHost;

    private MapHost host() {
        if (mHost == null) {
            mHost = new MapHost(getArguments());
        }
        return mHost;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return host().createView(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        host().viewCreated();
    }

    @Override
    public void onDestroyView() {
        host().viewDestroyed();
        super.onDestroyView();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        host().getMapAsync(callback);
    }
}

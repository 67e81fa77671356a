/*
 * Wires a MyViewHolder's views through ButterKnife. The superclass runs first and attaches the
 * drag-handle touch listener. This class then looks up the required details view and drag handle,
 * stores them in the holder, and sends long clicks on the details view to deleteWaypointClicked;
 * reset clears both fields.
 */
package com.elviza.view.view.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.elviza.view.R;

public class WaypointsAdapter$MyViewHolder$$ViewInjector<T extends WaypointsAdapter.MyViewHolder> extends WaypointsAdapter$SuperViewHolder$$ViewInjector<T> {
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        super.inject(finder, target, source);

        View view;
        view = finder.findRequiredView(source, R.id.waypoint_details, "field 'mWaypointDetailView' and method 'deleteWaypointClicked'");
        target.mWaypointDetailView = finder.castView(view, R.id.waypoint_details, "field 'mWaypointDetailView'");
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(View view) {
                // The holder's result is passed back, so the long click counts as handled only
                // when the delete dialog is shown.
                return target.deleteWaypointClicked();
            }
        });
        view = finder.findRequiredView(source, R.id.draghandle, "field 'draghandle'");
        target.draghandle = finder.castView(view, R.id.draghandle, "field 'draghandle'");
    }

    @Override public void reset(T target) {
        super.reset(target);

        target.mWaypointDetailView = null;
        target.draghandle = null;
    }
}

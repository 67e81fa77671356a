/*
 * Runs a drag-sortable RecyclerView of a cache's route. Row 0 is the parking spot, then come the
 * waypoints in list order, then an add-waypoint row if the current cache is not locked, and last
 * the cache location. getType, getItemViewType and getItemId all read the lock flag from the
 * shared Model, so the row layout shifts when that flag changes. During a drag, each move reorders
 * the local list, and the drop commits the overall move to the Model in one call. Taps post events
 * on the bus, and a long click on a waypoint offers to delete it.
 */
package com.elviza.view.view.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnLongClick;
import butterknife.OnTouch;
import butterknife.Optional;

import com.elviza.view.R;
import com.elviza.view.event.AddWaypointEvent;
import com.elviza.view.event.WaypointSelectedEvent;
import com.elviza.view.model.Model;
import com.elviza.view.model.MyLocation;
import com.elviza.view.model.Waypoint;
import com.elviza.view.util.BusProvider;
import com.elviza.view.view.customview.WaypointDetailView;
import com.makeramen.dragsortadapter.DragSortAdapter;

import java.util.Iterator;
import java.util.LinkedList;

public class WaypointsAdapter extends DragSortAdapter<WaypointsAdapter.SuperViewHolder> {

    /**
     * Holds the same list object the caller passed in, so move and deleteWaypoint change the
     * caller's list as well.
     */
    private LinkedList<Waypoint> mWaypoints;
    private Waypoint mCacheLocation;
    private MyLocation mParking;
    private Context mContext;
    /**
     * Target of the last move applied in the current drag. 0 means idle, which works because move
     * never accepts 0 as a target.
     */
    private int mFromPosition;

    private int mToPosition;
    /**
     * Source position of the first move in a drag, which onDrop uses to report the net move to the
     * Model.
     */
    private int mStartPosition;
    /**
     * Negative stable ids for the rows that have no waypoint id, one distinct value per kind of
     * row.
     */
    private static final int ID_CACHE = -2;
    private static final int ID_PARKING = -3;
    private static final int ID_ADD_WAYPOINT = -4;

    private enum TYPE  {
        PARKING,
        WAYPOINT,
        ADD_WAYPOINT,
        CACHE_LOCATION
    }

    public WaypointsAdapter(RecyclerView view, LinkedList<Waypoint> waypoints, MyLocation parking, Waypoint location) {
        super(view);
        mWaypoints = waypoints;
        mParking = parking;
        mCacheLocation = location;
        mContext = view.getContext();
    }

    @Override
    public SuperViewHolder onCreateViewHolder(ViewGroup viewGroup, int layout) {
        // The view type is a layout resource id (see getItemViewType), so it is inflated as is.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(layout, viewGroup, false);
        SuperViewHolder ret = null;
        // Every layout except the add row gets a MyViewHolder, including the parking and cache
        // rows.
        switch (layout) {

            case R.layout.listitem_add_waypoint:
                ret = new PlusViewHolder(this, v);
                break;
            default:
                ret = new MyViewHolder(this, v);
        }
        return ret;
    }

    @Override
    public void onBindViewHolder(SuperViewHolder viewHolder, int position) {
        // Rows are recycled, so a row hidden earlier while it was being dragged has to be shown
        // again here.
        viewHolder.itemView.setVisibility(View.VISIBLE);

        TYPE type = getType(position);
        switch (type) {
            case ADD_WAYPOINT:
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BusProvider.getInstance().post(new AddWaypointEvent());
                    }
                });
                break;
            default:
                final MyViewHolder holder = (MyViewHolder) viewHolder;
                final Waypoint w;
                // Reset on every bind because bindParking and cache-location binding hide the
                // handle on this reused view.
                holder.draghandle.setVisibility(View.VISIBLE);
                if (position == 0) {
                    w = null;
                    holder.bindParking(mParking);
                } else if (position <= mWaypoints.size()) {
                    w = mWaypoints.get(position - 1);
                    holder.bindWaypoint(w, false);
                    // The row of the item being dragged stays invisible while the drag is in
                    // progress.
                    if (getDraggingId() == w.get__id()) {
                        holder.itemView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // Only the cache location lands here, because the add row takes the
                    // ADD_WAYPOINT branch.
                    w = mCacheLocation;
                    holder.bindWaypoint(w, true);
                }


                holder.mWaypointDetailView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The parking row has no waypoint, so its event carries a null serial
                        // number.
                        BusProvider.getInstance().post(new WaypointSelectedEvent((w == null) ? null : Integer.valueOf(w.get_serialnr())));
                    }
                });
        }
    }

    @Override
    public int getItemCount() {
        // parking and cache location, plus the "add waypoint" row when the cache isn't locked
        boolean isLocked = Model.getModel().get_curCache().get_locked();
        // Example: with 3 waypoints and an unlocked cache there are 6 rows (parking, 3 waypoints,
        // add, cache); locked, there are 5.
        return mWaypoints.size() + (isLocked?2:3);
    }

    /**
     * Example: locked with 2 waypoints, there are 4 rows; position 3 gets ID_CACHE and position 1
     * gets the first waypoint's id.
     */
    @Override
    public long getItemId(int position) {
        // The last row is the cache; a row past the waypoints before it is the add row.
        return (position == 0 ? ID_PARKING : (position == getItemCount() - 1) ? ID_CACHE : (position > mWaypoints.size()) ? ID_ADD_WAYPOINT : mWaypoints.get(position - 1).get__id());
    }

    @Override
    public int getItemViewType(int position) {
        int result = -1;
        TYPE type = getType(position);
        switch (type) {
            case ADD_WAYPOINT:
                result = R.layout.listitem_add_waypoint;
                break;

            default:
                result = R.layout.listitem_waypoint;
        }
        return result;
    }

    /**
     * Base holder for every row. Injecting in the constructor wires the optional drag-handle
     * listener, and for MyViewHolder also its fields.
     */
    public static class SuperViewHolder extends DragSortAdapter.ViewHolder{

        /**
         * Kept so startDragging can record the touch point on the adapter.
         */
        DragSortAdapter mAdapter;

        public SuperViewHolder(DragSortAdapter adapter, View v) {
            super(adapter, v);
            mAdapter = adapter;
            ButterKnife.inject(this, v);
        }

        @OnTouch(R.id.draghandle) @Optional
        public boolean startDragging(MotionEvent event) {
            // Stores the screen coordinates of the touch on the adapter before startDrag is
            // called.
            mAdapter.getLastTouchPoint().set(event.getRawX(), event.getRawY());
            startDrag();
            // Returning true consumes every touch on the handle.
            return true;
        }
    }

    public static class PlusViewHolder extends SuperViewHolder{

        public PlusViewHolder(DragSortAdapter adapter, View v) {
            super(adapter, v);
        }
    }

    /**
     * Non-static so it can reach the adapter's context and waypoint list. It serves the parking,
     * waypoint and cache rows.
     */
    public class MyViewHolder extends SuperViewHolder {

        public Waypoint mWaypoint;
        public MyLocation mParking;
        @InjectView(R.id.draghandle) ImageView draghandle;
        @InjectView(R.id.waypoint_details) WaypointDetailView mWaypointDetailView;
        /**
         * True when bound to the cache location, which shows no drag handle and cannot be deleted.
         */
        private boolean isCacheLocation;

        public MyViewHolder(DragSortAdapter adapter, View v) {
            super(adapter, v);
        }

        public void bindWaypoint(Waypoint w, boolean isCacheLocation) {
            mWaypoint = w;
            this.isCacheLocation = isCacheLocation;
            // The handle is only hidden here; onBindViewHolder makes it visible again before each
            // bind.
            if (isCacheLocation) {
                draghandle.setVisibility(View.INVISIBLE);
            }
            mWaypointDetailView.fill(w);
        }

        public void bindParking(MyLocation parking) {
            mParking = parking;
            draghandle.setVisibility(View.INVISIBLE);
            mWaypointDetailView.fill(parking);
        }

        @OnLongClick(R.id.waypoint_details)
        public boolean deleteWaypointClicked() {
            // Declines the long click when the cache is locked, when no waypoint is bound, or when
            // this row is the cache location.
            boolean isLocked = Model.getModel().get_curCache().get_locked();
            if (isLocked || mWaypoint == null || isCacheLocation) {
                return false;
            }
            // The message fills the deletecache format string with the waypoint's name; the
            // deletion runs only on the positive button.
            AlertDialog ad = new AlertDialog.Builder(mContext)
                    .setMessage(String.format(mContext.getString(R.string.deletecache), mWaypoint.get_name()))
                    .setCancelable(true)
                    .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            deleteWaypoint();
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            }
                    )
                    .create();
            ad.show();
            return true;
        }

        public void deleteWaypoint() {
            // The index is taken before removal so the Model and the adapter row refer to the same
            // entry. Example: deleting the second waypoint gives index 1 and removes row 2, one
            // past the parking row.
            int index = mWaypoints.indexOf(mWaypoint);
            Model.getModel().delete_waypoint(index);
            mWaypoints.remove(mWaypoint);
            WaypointsAdapter.this.notifyItemRemoved(index + 1);
        }
    }

    /**
     * The add row is checked before the last row because, when unlocked, it sits second to last.
     * Example: locked with 2 waypoints gives 0 parking, 1 and 2 waypoints, 3 cache.
     */
    public TYPE getType(int position) {
        boolean isLocked = Model.getModel().get_curCache().get_locked();
        return (position == 0 ? TYPE.PARKING : !isLocked &&position == getItemCount()-2 ? TYPE.ADD_WAYPOINT : position == getItemCount()-1 ? TYPE.CACHE_LOCATION : TYPE.WAYPOINT);
    }

    /**
     * These setters only replace references and send no change notification.
     */
    public void setWaypoints(LinkedList<Waypoint> waypoints) {
        this.mWaypoints = waypoints;
    }

    public void setParking(MyLocation parking) {
        this.mParking = parking;
    }

    public void setCacheLocation(Waypoint cacheLocation) {
        this.mCacheLocation = cacheLocation;
    }

    @Override
    public int getPositionForId(long id) {
        // Parking, and any id matching no row, both resolve to position 0.
        int ret = 0;
        if (id != ID_PARKING) {
            if (id == ID_CACHE) {
                // Matches getItemId, where the last row is the cache.
                ret = getItemCount()-1;
            } else {
                // Linear scan; the +1 skips the parking row.
                for (Waypoint waypoint: mWaypoints) {
                    if (id == waypoint.get__id())
                        return mWaypoints.indexOf(waypoint)+1;
                }
            }
        }
        return ret;
    }

    @Override
    public boolean move(int fromPosition, int toPosition) {
        boolean ret = false;
        // mFromPosition is 0 until the first move of a drag, so this records where the drag started
        if (mFromPosition == 0) {
            mStartPosition = fromPosition;
        }
        // Accepts only targets among the waypoint rows (1..size) and ignores a repeat of the move
        // just applied. Example: with 4 waypoints, target 5 (the add or cache row) is rejected.
        if (toPosition != fromPosition && toPosition > 0 && toPosition <= mWaypoints.size()
                && (fromPosition != mFromPosition || toPosition != mToPosition)) {
            Log.e("wpAdapter", "From " + fromPosition + " to " + toPosition);
            // Both positions shift down by one for the parking row; moving from 3 to 1 moves list
            // index 2 to index 0.
            mWaypoints.add(toPosition - 1, mWaypoints.remove(fromPosition - 1));
            mFromPosition = fromPosition;
            mToPosition = toPosition;
            ret = true;
        }
        return ret;
    }

    @Override
    public void onDrop() {
        // Dragging row 3 through 2 to 1 makes a single Model call, move_waypoint(2, 0), built from
        // the drag's first source and last target.
        int pos = mToPosition;
        Model.getModel().move_waypoint(mStartPosition - 1, pos - 1);
        // Clearing these lets the next drag's first move record a new start position.
        mFromPosition = 0;
        mToPosition = 0;
        // Rebinds the dropped row.
        notifyItemChanged(pos);
    }

    /**
     * Sizes the drag shadow to the view and places it at the given touch point.
     */
    public static class MyDragSortShadowBuilder extends View.DragShadowBuilder {
        final Point touchPoint = new Point();

        public MyDragSortShadowBuilder(View view, Point touch) {
            super(view);
            // Copies the coordinates, so later changes to the caller's Point do not move the
            // shadow.
            touchPoint.set(touch.x, touch.y);
        }

        @Override
        public void onProvideShadowMetrics(@NonNull Point shadowSize,
                                           @NonNull Point shadowTouchPoint) {
            final View view = getView();
            // With no view, the metrics are left as given and only a log entry is written.
            if (view != null) {
                shadowSize.set(view.getWidth(), view.getHeight());
                shadowTouchPoint.set(touchPoint.x, touchPoint.y);
            } else {
                Log.e("TEST", "Asked for drag thumb metrics but no view");
            }
        }

        @Override
        public void onDrawShadow(@NonNull Canvas canvas) {
            super.onDrawShadow(canvas);
        }
    }


}

// Stand-in for DragSortAdapter (com.makeramen:dragsortadapter), written for this project with only
// what its code calls.
package com.makeramen.dragsortadapter;

import android.graphics.PointF;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;

/**
 * A RecyclerView adapter whose rows can be dragged to new places. A holder starts the drag with
 * startDrag() while a finger is down on the list; the support library's ItemTouchHelper then moves
 * the row with the finger. Each time it passes another row, move(from, to) is asked to reorder the
 * data, and when it says yes the adapter reports the move. Lifting the finger ends the drag and
 * calls onDrop().
 */
public abstract class DragSortAdapter<VH extends DragSortAdapter.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final ItemTouchHelper mItemTouchHelper;
    private final PointF mLastTouchPoint = new PointF();
    private long mDraggingId = RecyclerView.NO_ID;
    private boolean mDragging;
    private boolean mTouchDown;

    public DragSortAdapter(RecyclerView recyclerView) {
        // Sees every touch on the list before ItemTouchHelper does, so a drag can only start while
        // a finger is down.
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                int action = e.getActionMasked();
                if (action == MotionEvent.ACTION_DOWN) {
                    mTouchDown = true;
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    mTouchDown = false;
                }
                mLastTouchPoint.set(e.getRawX(), e.getRawY());
                return false;
            }
        });
        mItemTouchHelper = new ItemTouchHelper(new DragCallback());
        mItemTouchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Reorders the data so the item at fromPosition ends up at toPosition; false refuses the move.
     */
    public abstract boolean move(int fromPosition, int toPosition);

    /**
     * Where the item with this id is now.
     */
    public abstract int getPositionForId(long id);

    /**
     * Called when the finger is lifted at the end of a drag.
     */
    public void onDrop() {
    }

    /**
     * The id of the item being dragged, or RecyclerView.NO_ID when there is no drag.
     */
    public long getDraggingId() {
        return mDraggingId;
    }

    /**
     * The last touch on the list in screen coordinates; callers may set it themselves.
     */
    public PointF getLastTouchPoint() {
        return mLastTouchPoint;
    }

    void startDrag(ViewHolder holder) {
        if (mTouchDown) {
            mItemTouchHelper.startDrag(holder);
        }
    }

    public abstract static class ViewHolder extends RecyclerView.ViewHolder {

        private final DragSortAdapter<?> mAdapter;

        public ViewHolder(DragSortAdapter<?> adapter, View itemView) {
            super(itemView);
            mAdapter = adapter;
        }

        /**
         * Starts dragging this row; only works while a finger is down on the list.
         */
        public final void startDrag() {
            mAdapter.startDrag(this);
        }
    }

    private class DragCallback extends ItemTouchHelper.Callback {

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            int dragFlags = layoutManager != null && layoutManager.canScrollHorizontally()
                    ? ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT
                    : ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            return makeMovementFlags(dragFlags, 0);
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source,
                              RecyclerView.ViewHolder target) {
            int from = getPositionForId(mDraggingId);
            int to = target.getAdapterPosition();
            if (to == RecyclerView.NO_POSITION || !move(from, to)) {
                return false;
            }
            notifyItemMoved(from, to);
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
                mDragging = true;
                mDraggingId = getItemId(viewHolder.getAdapterPosition());
            } else if (actionState == ItemTouchHelper.ACTION_STATE_IDLE && mDragging) {
                // Cleared first, so rows rebound from onDrop show again.
                mDragging = false;
                mDraggingId = RecyclerView.NO_ID;
                onDrop();
            }
        }
    }
}

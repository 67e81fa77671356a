// Stand-in for SuperSLiM (com.tonicartos:superslim), written for this project with only what its code
// calls.
package com.tonicartos.superslim;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * A vertically scrolling list of sections. An item whose position equals its section's first
 * position (GridSLM.LayoutParams.setFirstPosition) is the section header and spans the width; the
 * items after it, up to the next section, fill a grid of max(1, width / columnWidth) equal columns.
 * Every item is laid out (this is meant for short lists); scrolling moves them all.
 */
public class LayoutManager extends RecyclerView.LayoutManager {

    private final Rect mInsets = new Rect();
    private int mScrollOffset;
    private int mContentHeight;

    public LayoutManager(Context context) {
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int count = state.getItemCount();
        int left = getPaddingLeft();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // y runs in content coordinates; views are placed mScrollOffset higher.
        int y = getPaddingTop();
        int section = RecyclerView.NO_POSITION;
        int columns = 1;
        int column = 0;
        int rowHeight = 0;
        for (int position = 0; position < count; position++) {
            View view = recycler.getViewForPosition(position);
            addView(view);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            GridSLM.LayoutParams lp = params instanceof GridSLM.LayoutParams ? (GridSLM.LayoutParams) params : null;
            int firstPosition = lp != null ? lp.getFirstPosition() : position;
            boolean header = firstPosition == position;
            if (header || firstPosition != section) {
                // A new section starts on a new row.
                y += rowHeight;
                rowHeight = 0;
                column = 0;
                section = firstPosition;
                columns = lp != null && lp.getSlm() == GridSLM.ID && lp.getColumnWidth() > 0
                        ? Math.max(1, width / lp.getColumnWidth()) : 1;
            }
            RecyclerView.LayoutParams rvParams = (RecyclerView.LayoutParams) params;
            int marginsX = rvParams.leftMargin + rvParams.rightMargin;
            int marginsY = rvParams.topMargin + rvParams.bottomMargin;
            if (header) {
                measureChildWithMargins(view, 0, 0);
                int height = getDecoratedMeasuredHeight(view) + marginsY;
                layoutDecoratedWithMargins(view, left, y - mScrollOffset,
                        left + getDecoratedMeasuredWidth(view) + marginsX, y + height - mScrollOffset);
                y += height;
            } else {
                if (column == columns) {
                    y += rowHeight;
                    rowHeight = 0;
                    column = 0;
                }
                int cellWidth = width / columns;
                calculateItemDecorationsForChild(view, mInsets);
                int widthSpec = View.MeasureSpec.makeMeasureSpec(
                        Math.max(0, cellWidth - marginsX - mInsets.left - mInsets.right), View.MeasureSpec.EXACTLY);
                int heightSpec = getChildMeasureSpec(getHeight(), getHeightMode(),
                        getPaddingTop() + getPaddingBottom() + marginsY + mInsets.top + mInsets.bottom,
                        rvParams.height, true);
                view.measure(widthSpec, heightSpec);
                int height = getDecoratedMeasuredHeight(view) + marginsY;
                int x = left + column * cellWidth;
                layoutDecoratedWithMargins(view, x, y - mScrollOffset, x + cellWidth, y + height - mScrollOffset);
                rowHeight = Math.max(rowHeight, height);
                column++;
            }
        }
        y += rowHeight;
        mContentHeight = y + getPaddingBottom();

        // After the data shrank, keep the end of the content at the bottom edge.
        int maxOffset = Math.max(0, mContentHeight - getHeight());
        if (mScrollOffset > maxOffset) {
            offsetChildrenVertical(mScrollOffset - maxOffset);
            mScrollOffset = maxOffset;
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0) {
            return 0;
        }
        int maxOffset = Math.max(0, mContentHeight - getHeight());
        int target = Math.max(0, Math.min(maxOffset, mScrollOffset + dy));
        int scrolled = target - mScrollOffset;
        mScrollOffset = target;
        offsetChildrenVertical(-scrolled);
        return scrolled;
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        return mScrollOffset;
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        return mContentHeight;
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return getHeight();
    }
}

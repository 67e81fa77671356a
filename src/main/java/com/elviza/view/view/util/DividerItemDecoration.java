/*
 * Paints the drawable from the theme's listDivider attribute beneath rows of a RecyclerView.
 * getItemOffsets reserves the drawable's intrinsic height below each row that gets a divider, and
 * onDraw paints the divider into that gap. Both ask hasDivider with the row's adapter position, so
 * they always agree on which rows get one. A subclass can override hasDivider and pass a left
 * inset. If the theme gives no divider drawable, nothing is drawn and no space is reserved.
 */
package com.elviza.view.view.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the theme's list divider under every row of a vertical list.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable mDivider;
    private final int mInsetLeft;

    public DividerItemDecoration(Context context) {
        this(context, 0);
    }

    /**
     * insetLeft moves the divider's start to the right of the list's left padding; the public
     * constructor passes 0.
     */
    protected DividerItemDecoration(Context context, int insetLeft) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        mDivider = a.getDrawable(0);
        a.recycle();
        mInsetLeft = insetLeft;
    }

    /**
     * Whether the row at this adapter position gets a divider.
     */
    protected boolean hasDivider(int position, int itemCount) {
        // A row that is being removed or is not yet bound reports NO_POSITION and gets no divider;
        // itemCount lets a subclass decide by the position compared with the total.
        return position != RecyclerView.NO_POSITION;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            return;
        }
        int left = parent.getPaddingLeft() + mInsetLeft;
        int right = parent.getWidth() - parent.getPaddingRight();
        int itemCount = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(parent.getChildAdapterPosition(child), itemCount)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider starts just below the child's bottom margin, in the space that
            // getItemOffsets reserved.
            int top = child.getBottom() + params.bottomMargin;
            mDivider.setBounds(left, top, right, top + mDivider.getIntrinsicHeight());
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int itemCount = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        // This check must match the one in onDraw, or space would be left empty or a divider would
        // be drawn over the next row.
        if (mDivider != null && hasDivider(parent.getChildAdapterPosition(view), itemCount)) {
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }
}

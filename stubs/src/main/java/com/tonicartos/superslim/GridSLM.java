// Stand-in for SuperSLiM (com.tonicartos:superslim), written for this project with only what its code
// calls.
package com.tonicartos.superslim;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * The grid section layout: a section's header spans the width, its items fill columns of the
 * given width.
 */
public final class GridSLM {

    public static final int ID = 2;

    private GridSLM() {
    }

    /**
     * Where an item sits: the section it belongs to (the adapter position of the section's first
     * item, its header) and the section's layout and column width.
     */
    public static class LayoutParams extends RecyclerView.LayoutParams {

        private int mSlm = ID;
        private int mColumnWidth = -1;
        private int mFirstPosition;

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            if (source instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) source;
                setMargins(margins.leftMargin, margins.topMargin, margins.rightMargin, margins.bottomMargin);
            }
            if (source instanceof LayoutParams) {
                LayoutParams other = (LayoutParams) source;
                mSlm = other.mSlm;
                mColumnWidth = other.mColumnWidth;
                mFirstPosition = other.mFirstPosition;
            }
        }

        public void setSlm(int slm) {
            mSlm = slm;
        }

        public void setColumnWidth(int columnWidth) {
            mColumnWidth = columnWidth;
        }

        public void setFirstPosition(int firstPosition) {
            mFirstPosition = firstPosition;
        }

        int getSlm() {
            return mSlm;
        }

        int getColumnWidth() {
            return mColumnWidth;
        }

        int getFirstPosition() {
            return mFirstPosition;
        }
    }
}

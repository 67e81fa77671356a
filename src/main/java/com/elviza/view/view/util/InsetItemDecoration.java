package com.elviza.view.view.util;

import android.content.Context;

import com.elviza.view.util.Util;

/**
 * A divider that starts at the text column, leaving the icon column free. With hasHeaderAndFooter
 * the first and the last row of the list (a header and a footer) get none.
 */
public class InsetItemDecoration extends DividerItemDecoration {

    private static final float INSET_DP = 72;

    private final boolean mHasHeaderAndFooter;

    public InsetItemDecoration(Context context, boolean hasHeaderAndFooter) {
        super(context, (int) Util.convertDpToPixel(INSET_DP, context));
        mHasHeaderAndFooter = hasHeaderAndFooter;
    }

    @Override
    protected boolean hasDivider(int position, int itemCount) {
        if (mHasHeaderAndFooter && (position == 0 || position == itemCount - 1)) {
            return false;
        }
        return super.hasDivider(position, itemCount);
    }
}

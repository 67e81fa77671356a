/*
 * Attaches a touch listener that forwards each touch to startDragging, but only when the holder's
 * layout has a drag handle, because the lookup is optional. No fields are stored, so reset has
 * nothing to clear.
 */
package com.elviza.view.view.adapter;

import android.view.MotionEvent;
import android.view.View;

import butterknife.ButterKnife;

import com.elviza.view.R;

public class WaypointsAdapter$SuperViewHolder$$ViewInjector<T extends WaypointsAdapter.SuperViewHolder> implements ButterKnife.Injector<T> {
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findOptionalView(source, R.id.draghandle, null);
        if (view != null) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override public boolean onTouch(View view, MotionEvent event) {
                    return target.startDragging(event);
                }
            });
        }
    }

    @Override public void reset(T target) {
    }
}

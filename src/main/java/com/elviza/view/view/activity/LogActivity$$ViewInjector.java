/*
 * Connects a LogActivity to its layout by looking up each view by resource id, casting it to its
 * field's type, and attaching click listeners that call the activity's photo, date, discard and
 * submit methods. Each lookup carries a text naming the field or method, which is used when a
 * required view is absent. reset undoes only the field assignments.
 */
package com.elviza.view.view.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elviza.view.R;

public class LogActivity$$ViewInjector<T extends LogActivity> implements ButterKnife.Injector<T> {
  /**
   * source is where the views are searched; LogActivity passes itself through
   * ButterKnife.inject(this) right after setContentView, so all these ids must exist in
   * activity_log.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.c_l_favorites_onoff, "field 'toggleFavorites'");
    target.toggleFavorites = finder.castView(view, R.id.c_l_favorites_onoff, "field 'toggleFavorites'");
    view = finder.findRequiredView(source, R.id.c_l_type_spin, "field 'typeSpinner'");
    target.typeSpinner = finder.castView(view, R.id.c_l_type_spin, "field 'typeSpinner'");
    // The thumbnail is both a field and a click target calling retrievePhoto, so tapping an
    // attached photo reopens the chooser just like the add button.
    view = finder.findRequiredView(source, R.id.c_l_photo, "field 'photoView' and method 'retrievePhoto'");
    target.photoView = finder.castView(view, R.id.c_l_photo, "field 'photoView'");
    // The debouncing listener drops repeat clicks that arrive in quick succession, so a double tap
    // does not open two choosers or start two uploads.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.retrievePhoto();
      }
    });
    view = finder.findRequiredView(source, R.id.c_l_photo_container, "field 'photoContainer'");
    // photoContainer and addPhotoButton are declared as plain View, so no cast is needed.
    target.photoContainer = view;
    view = finder.findRequiredView(source, R.id.c_l_addphoto, "field 'addPhotoButton' and method 'retrievePhoto'");
    target.addPhotoButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.retrievePhoto();
      }
    });
    view = finder.findRequiredView(source, R.id.c_l_date, "field 'mDateView' and method 'pickDate'");
    target.mDateView = finder.castView(view, R.id.c_l_date, "field 'mDateView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.pickDate();
      }
    });
    view = finder.findRequiredView(source, R.id.c_l_content, "field 'mLogText'");
    target.mLogText = finder.castView(view, R.id.c_l_content, "field 'mLogText'");
    view = finder.findRequiredView(source, R.id.c_l_photo_title, "field 'photoTitle'");
    target.photoTitle = finder.castView(view, R.id.c_l_photo_title, "field 'photoTitle'");
    view = finder.findRequiredView(source, R.id.c_l_photo_summary, "field 'photoSummary'");
    target.photoSummary = finder.castView(view, R.id.c_l_photo_summary, "field 'photoSummary'");
    // The remove and submit views are only click targets with no field, so reset has nothing to
    // clear for them.
    view = finder.findRequiredView(source, R.id.c_l_removephoto, "method 'showDiscardDialog'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.showDiscardDialog();
      }
    });
    view = finder.findRequiredView(source, R.id.c_l_submitbutton, "method 'submit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.submit();
      }
    });
  }

  /**
   * Nulls the nine injected fields; the listeners set in inject stay on the views.
   */
  @Override public void reset(T target) {
    target.toggleFavorites = null;
    target.typeSpinner = null;
    target.photoView = null;
    target.photoContainer = null;
    target.addPhotoButton = null;
    target.mDateView = null;
    target.mLogText = null;
    target.photoTitle = null;
    target.photoSummary = null;
  }
}

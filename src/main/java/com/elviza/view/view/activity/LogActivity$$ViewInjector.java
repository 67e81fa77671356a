package com.elviza.view.view.activity;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elviza.view.R;

public class LogActivity$$ViewInjector<T extends LogActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.c_l_favorites_onoff, "field 'toggleFavorites'");
    target.toggleFavorites = (SwitchCompat) finder.castView(view, R.id.c_l_favorites_onoff, "field 'toggleFavorites'");
    view = (View) finder.findRequiredView(source, R.id.c_l_type_spin, "field 'typeSpinner'");
    target.typeSpinner = (Spinner) finder.castView(view, R.id.c_l_type_spin, "field 'typeSpinner'");
    // c_l_photo is both a field and a click target. Tapping the thumbnail reopens the chooser,
    // just as the add button does.
    view = (View) finder.findRequiredView(source, R.id.c_l_photo, "field 'photoView' and method 'retrievePhoto'");
    target.photoView = (ImageView) finder.castView(view, R.id.c_l_photo, "field 'photoView'");
    // DebouncingOnClickListener drops rapid repeat taps, so one tap starts a single chooser,
    // picker or post task.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.retrievePhoto();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.c_l_photo_container, "field 'photoContainer'");
    target.photoContainer = view;
    view = (View) finder.findRequiredView(source, R.id.c_l_addphoto, "field 'addPhotoButton' and method 'retrievePhoto'");
    target.addPhotoButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.retrievePhoto();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.c_l_date, "field 'mDateView' and method 'pickDate'");
    target.mDateView = (TextView) finder.castView(view, R.id.c_l_date, "field 'mDateView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.pickDate();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.c_l_content, "field 'mLogText'");
    target.mLogText = (TextView) finder.castView(view, R.id.c_l_content, "field 'mLogText'");
    view = (View) finder.findRequiredView(source, R.id.c_l_photo_title, "field 'photoTitle'");
    target.photoTitle = (TextView) finder.castView(view, R.id.c_l_photo_title, "field 'photoTitle'");
    view = (View) finder.findRequiredView(source, R.id.c_l_photo_summary, "field 'photoSummary'");
    target.photoSummary = (TextView) finder.castView(view, R.id.c_l_photo_summary, "field 'photoSummary'");
    // The remove-photo and submit buttons are bound for clicks only, so no field keeps them and
    // reset has nothing to clear for them.
    view = (View) finder.findRequiredView(source, R.id.c_l_removephoto, "method 'showDiscardDialog'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.showDiscardDialog();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.c_l_submitbutton, "method 'submit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.submit();
      }
    });
  }

  /**
   * Only fields are cleared; click listeners remain set on the views themselves.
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

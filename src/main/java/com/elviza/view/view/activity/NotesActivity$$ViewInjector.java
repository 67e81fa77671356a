/*
 * Binds NotesActivity's notes_text view into its text field (cast to the field's type); a missing
 * view fails the lookup with a message naming the field, and reset nulls the field.
 */
package com.elviza.view.view.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.elviza.view.R;

public class NotesActivity$$ViewInjector<T extends com.elviza.view.view.activity.NotesActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.notes_text, "field 'text'");
    target.text = finder.castView(view, R.id.notes_text, "field 'text'");
  }

  @Override public void reset(T target) {
    target.text = null;
  }
}

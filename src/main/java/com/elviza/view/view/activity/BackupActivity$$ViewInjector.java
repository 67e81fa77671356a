/*
 * Binds the email field of BackupActivity to its layout view and wires the send button to
 * sendEmail through a debouncing listener; reset only clears the field. Both ids must exist in
 * activity_backup, or injection throws.
 */
package com.elviza.view.view.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elviza.view.R;

public class BackupActivity$$ViewInjector<T extends com.elviza.view.view.activity.BackupActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.backup_email, "field 'mail'");
    target.mail = finder.castView(view, R.id.backup_email, "field 'mail'");
    view = finder.findRequiredView(source, R.id.backup_send, "method 'sendEmail'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.sendEmail();
        }
      });
  }

  @Override public void reset(T target) {
    target.mail = null;
  }
}

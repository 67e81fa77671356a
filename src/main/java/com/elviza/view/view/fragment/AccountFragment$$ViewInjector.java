/*
 * Binds AccountFragment's account-name text view, member-type text view and switch-user button
 * from a source view or activity. The button also gets a click listener that calls switchUser, and
 * reset drops all three references again.
 */
package com.elviza.view.view.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elviza.view.R;

public class AccountFragment$$ViewInjector<T extends AccountFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.userinfo_username, "field 'mAccountNameView'");
    target.mAccountNameView = finder.castView(view, R.id.userinfo_username, "field 'mAccountNameView'");
    view = finder.findRequiredView(source, R.id.userinfo_membertype, "field 'mMemberTypeView'");
    target.mMemberTypeView = finder.castView(view, R.id.userinfo_membertype, "field 'mMemberTypeView'");
    // The same found view is stored as the button and given the listener; a debouncing listener
    // ignores repeat clicks that come in quick succession.
    view = finder.findRequiredView(source, R.id.userinfo_userbutton, "field 'mSwitchUserButton' and method 'switchUser'");
    target.mSwitchUserButton = finder.castView(view, R.id.userinfo_userbutton, "field 'mSwitchUserButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.switchUser();
      }
    });
  }

  @Override public void reset(T target) {
    target.mAccountNameView = null;
    target.mMemberTypeView = null;
    target.mSwitchUserButton = null;
  }
}

package com.elviza.view.view.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.elviza.view.R;
import com.elviza.view.model.Model;
import com.elviza.view.util.Preferences;

import java.util.UUID;

/**
 * Dialog that shows the signed-in account for one service and offers to log in or switch user in
 * the browser.
 */
public class AccountFragment extends DialogFragment {

	@InjectView(R.id.userinfo_username)
	TextView mAccountNameView;
	@InjectView(R.id.userinfo_membertype)
	TextView mMemberTypeView;
	@InjectView(R.id.userinfo_userbutton)
	Button mSwitchUserButton;

	String mService;

	/** The browser sign-in page; the system property elviza.login points the app at another one. */
	public static final String LOGIN_PAGE = System.getProperty("elviza.login", "https://login.example/api/v2/login");

	/** Preference holding the state of the sign-in last opened; only a callback that brings it back is taken. */
	public static final String LOGIN_STATE = "login_state";

	/** The sign-in page for the service, with a new state that the page hands back in its callback. */
	public static Uri loginPage(Context context, String service) {
		String state = UUID.randomUUID().toString();
		Preferences.setPreference(context, LOGIN_STATE, state);
		return Uri.parse(LOGIN_PAGE + "?src=android&service=" + Uri.encode(service) + "&state=" + state);
	}

	/**
	 * The service goes in the arguments bundle, so a fragment recreated by the system gets it back.
	 */
	public static AccountFragment newInstance(String service) {
		final AccountFragment frag = new AccountFragment();
		Bundle args = new Bundle();
		args.putString("service", service);
		frag.setArguments(args);
		return frag;
	}

	@Override
	@NonNull
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Must run before the dialog's content is added; requesting a window feature after that
		// throws.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_account, container, false);
		ButterKnife.inject(this, view);
		mService = getArguments().getString("service");
		return view;
	}

	@OnClick(R.id.userinfo_userbutton)
	protected void switchUser() {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, loginPage(getActivity(), "geocaching.com"));
		// NO_HISTORY keeps the browser page off the back stack once the user leaves it, and
		// SINGLE_TOP reuses an activity already on top instead of stacking another.
		browserIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(browserIntent);
	}

	/**
	 * Refreshed on every resume so the labels match the account after returning from the browser
	 * login.
	 */
	public void onResume() {
		super.onResume();
		final String accountName = Model.getModel().get_username_for_service(mService);
		String membertype = Model.getModel().get_membertype_for_service(mService);
		// Null and empty names both count as logged out.
		boolean isLoggedIn = (accountName != null) && (accountName.length() > 0);
		mAccountNameView.setText(isLoggedIn ? accountName : getString(R.string.userinfo_no_username));
		// Hidden while no member type is known; shown again once a sign-in brings one.
		if ((membertype != null) && (membertype.length() > 0)) {
			mMemberTypeView.setText(String.format(getString(R.string.userinfo_formatted_type), membertype));
			mMemberTypeView.setVisibility(View.VISIBLE);
		} else
			mMemberTypeView.setVisibility(View.GONE);

		mSwitchUserButton.setText(isLoggedIn ? getString(R.string.userinfo_switchuser) : getString(R.string.login));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menu_item) {
		switch (menu_item.getItemId()) {
			case android.R.id.home:
				getFragmentManager().popBackStack();
				return true;
		}
		return super.onOptionsItemSelected(menu_item);
	}

}

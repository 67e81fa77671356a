/*
 * Shows an alert dialog saying that a named service needs a sign-in. Its positive button opens
 * that service's login page, as given by AccountFragment, in the browser; its negative button only
 * dismisses the dialog. The service name is set in the arguments bundle by newInstance and read
 * back in onCreateDialog, so it is still there when the fragment is recreated.
 */
package com.elviza.view.view.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.elviza.view.R;
import com.elviza.view.view.fragment.AccountFragment;

/**
 * Tells the user that a service needs a sign-in first and offers to open that service's login
 * page (the one AccountFragment opens) in the browser.
 */
public class LoginDialogFragment extends DialogFragment {
    private static final String ARG_SERVICE = "service";

    /**
     * Create the dialog through this factory, because onCreateDialog reads the service from the
     * arguments and has no bundle to read without them.
     */
    public static LoginDialogFragment newInstance(String service) {
        final LoginDialogFragment frag = new LoginDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SERVICE, service);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String service = getArguments().getString(ARG_SERVICE);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.c_l_Login_alert_title)
                .setMessage(getString(R.string.cl_login_needed_text, service))
                .setPositiveButton(R.string.login, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The URI comes from AccountFragment.loginPage for the same service, so
                        // both entry points open the same page; with NO_HISTORY the browser page
                        // is not kept in the back stack once the user leaves it.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                AccountFragment.loginPage(getActivity(), service));
                        // Same flags as AccountFragment's login.
                        browserIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(browserIntent);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}

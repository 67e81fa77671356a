package com.elviza.view.view.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.elviza.view.R;
import com.elviza.view.event.LocationEvent;
import com.elviza.view.model.Cache;
import com.elviza.view.model.Constants;
import com.elviza.view.model.Model;
import com.elviza.view.model.MyLocation;
import com.elviza.view.util.BusProvider;
import com.elviza.view.util.LocationProvider;
import com.elviza.view.util.Preferences;
import com.elviza.view.util.Util;
import com.elviza.view.view.fragment.AccountFragment;
import com.elviza.view.view.fragment.dialog.LoginDialogFragment;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.enums.SnackbarType;
import com.squareup.otto.Subscribe;

import java.net.URLDecoder;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

public class AddCache1SearchActivity extends ActionBarActivity {

    @InjectView(R.id.addcache_spinner_website) Spinner mServiceSpinner;
    @InjectView(R.id.addcache_input_city) TextView mInputCity;
    @InjectView(R.id.addcache_input_code) TextView mInputCode;

    @InjectView(R.id.addcache_btn_nearby)
    Button mButtonSearchNearby;

    @InjectView(R.id.addcache_btn_searchcity)
    Button mButtonSearchCity;

    @InjectView(R.id.addcache_btn_searchcode)
    Button mButtonSearchCode;

    @InjectView(R.id.addcache_tv_currentloc) TextView mOutputCurrentLocation;
    @InjectView(R.id.addcache_tv_accuracy) TextView mOutputCurrentAccuracy;

    /**
     * Current source name. The account menu item is shown only when this equals geocaching.com,
     * and onResume overwrites it from preferences.
     */
    private String lastService = "geocaching.com";
    /**
     * Mirror of the city input, kept current by its text watcher and passed as the search center.
     */
    private String lastCity;
    private String lastCode;
    private ArrayAdapter<CharSequence> mServiceAdapter;
    /**
     * Last fix from the location bus. It is null until the first event, and while it is null the
     * nearby button stays disabled.
     */
    private Location mCurrentLocation;
    /**
     * True only while this activity holds a high-accuracy registration, so onPause unregisters
     * only what onResume registered.
     */
    private boolean shouldDeleteObserver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addcache1);
        ButterKnife.inject(this);
        // Runs before the adapter exists; handleIntent touches only preferences, the model and a
        // snackbar, not the spinner.
        handleIntent(getIntent());

        mServiceAdapter = new  ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
        mServiceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        List<String> services = Preferences.getPreferenceStringArray(this, "json_sourcelist");
        // Falls back to the single default source when the stored list is missing or empty, so the
        // spinner is never empty.
        if (services != null && services.size() > 0) {
            mServiceAdapter.addAll(services);
        } else {
            mServiceAdapter.add("geocaching.com");
        }

        mServiceSpinner.setAdapter(mServiceAdapter);
        // Only a first selection; onResume reselects from preferences before the screen is shown.
        mServiceSpinner.setSelection(mServiceAdapter.getPosition(lastService));

        mServiceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //Note, remember you have to invalidate the activity if you change
                //whether or not the service is geocaching.com!
                lastService = parent.getItemAtPosition(position).toString();
                // Rebuilds the menu so onPrepareOptionsMenu can show or hide the account item for
                // the new source.
                invalidateOptionsMenu();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                lastService = null;
                invalidateOptionsMenu();
            }
        });

        mInputCity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence inputBefore, int start, int count, int after) {
                // The button appears on the change from empty to non-empty text. For example,
                // typing one letter into an empty field gives inputBefore empty and after 1; later
                // edits leave visibility alone.
                if (TextUtils.isEmpty(inputBefore) && after > 0) {
                    mButtonSearchCity.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTextChanged(CharSequence inputAfter, int start, int before, int count) {
                // Hides the button when an edit empties the field. For example, deleting the last
                // character gives before 1 and empty new text.
                if (TextUtils.isEmpty(inputAfter) && before > 0) {
                    mButtonSearchCity.setVisibility(View.GONE);
                }
                // This also fires for setText in onResume, so lastCity follows restored text as
                // well as typing.
                lastCity = inputAfter.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        mInputCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence inputBefore, int start, int count, int after) {
                // Same show and hide rule as the city field, applied to the code search button.
                if (TextUtils.isEmpty(inputBefore) && after > 0) {
                    mButtonSearchCode.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTextChanged(CharSequence inputAfter, int start, int before, int count) {
                if (TextUtils.isEmpty(inputAfter) && before > 0) {
                    mButtonSearchCode.setVisibility(View.GONE);
                }
                lastCode = inputAfter.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    @Override
    public void onNewIntent(Intent intent) {
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        //A elviza:// callback carries the account info for a service in its query parameters, and
        //the state of the sign-in that this app opened
        Uri url = Uri.parse(intent.toUri(0));
        String state = Preferences.getPreference(this, AccountFragment.LOGIN_STATE);
        if (url.toString().startsWith("elviza://") && state.length() > 0 && state.equals(url.getQueryParameter("state"))) {
            // The saved state is removed before parsing, so the same callback cannot be accepted
            // twice, even if parsing then fails.
            Preferences.removePreference(this, AccountFragment.LOGIN_STATE);
            try {
                // Parses the encoded query by hand: it splits on &, cuts each item at the first =,
                // and URL-decodes both sides as UTF-8. For service=geocaching.com&user=a%20b the
                // map gets service as geocaching.com and user as "a b". Items without = are
                // skipped, and a repeated key keeps its last value.
                String query = url.getEncodedQuery();
                HashMap<String, String> parameters = new HashMap<>();
                if (query != null) {
                    String[] queryItems = query.split("&");
                    for (String item : queryItems) {
                        int equalsSign = item.indexOf('=');
                        if (equalsSign != -1) {
                            String key = URLDecoder.decode(item.substring(0, equalsSign), "UTF-8");
                            String value = URLDecoder.decode(item.substring(equalsSign + 1, item.length()), "UTF-8");
                            parameters.put(key, value);
                        }
                    }
                }
                // Keys absent from the query reach the model as null.
                Model.getModel().store_user_info_for_service(
                        parameters.get("service"),
                        parameters.get("user"),
                        parameters.get("token"),
                        parameters.get("membertype")
                );
                Snackbar snack = Snackbar.with(this)
                        .text(getString(R.string.addcache_authorization_confirmation))
                        .type(SnackbarType.MULTI_LINE);
                SnackbarManager.show(snack);
            } catch (Exception e) {
                // Decoding or storage failures are only logged, and no confirmation is shown.
                Log.e("ADDLIST", String.valueOf(e.getMessage()));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);
        // Without GPS no observer is registered, so shouldDeleteObserver stays false and onPause
        // skips unregistering.
        if (LocationProvider.getInstance().gpsEnabled()) {
            shouldDeleteObserver = true;
            LocationProvider.getInstance().registerHighAccuracy(this);
        } else {
            LocationProvider.getInstance().showNoGps(this);
        }
        // Restores inputs saved by onPause; setText fires the text watchers, which update lastCity
        // and lastCode again.
        lastCity = Preferences.getPreference(this, "addcache_center");
        mInputCity.setText(lastCity);
        lastCode = Preferences.getPreference(this, "addcache_code");
        mInputCode.setText(lastCode);

        lastService = Preferences.getPreference(this, "addcache_source");
        int selectedPosition = mServiceAdapter.getPosition(lastService);
        // When no source is stored, or the stored one is no longer in the list, getPosition
        // returns -1, so the first entry is used instead.
        if (selectedPosition < 0) {
            selectedPosition = 0;
        }
        mServiceSpinner.setSelection(selectedPosition);

        // updateUI enables the button on the first fix.
        mButtonSearchNearby.setEnabled(mCurrentLocation != null);
        // Visibility is set from the restored text here, because the watchers react only to empty
        // and non-empty changes during an edit.
        mButtonSearchCity.setVisibility(TextUtils.isEmpty(lastCity)?View.GONE:View.VISIBLE);
        mButtonSearchCode.setVisibility(TextUtils.isEmpty(lastCode)?View.GONE:View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
        if (shouldDeleteObserver) {
            LocationProvider.getInstance().unregisterHighAccuracy();
            shouldDeleteObserver = false;
        }
        // Only the city gets an expiry: one day ahead, so text saved at noon expires at noon the
        // next day.
        Preferences.setPreference(this, "addcache_center", lastCity);
        Calendar calendar = new GregorianCalendar();
        calendar.add(Calendar.DATE, 1);
        Date tomorrow = calendar.getTime();
        Preferences.setExpirationDate(this, "addcache_center", tomorrow);

        // The code is read straight from the field here, while city and source come from the
        // mirrored fields.
        Preferences.setPreference(this, "addcache_code", mInputCode.getText().toString());
        Preferences.setPreference(this, "addcache_source", lastService);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        switch (requestCode) {
            case Constants.REQUEST_CODE_SEARCHCACHES:
            case Constants.REQUEST_CODE_SEARCHCACHE:
            case Constants.REQUEST_CODE_USERINFO:
                // RESULT_FIRST_USER from any of these three requests opens the login dialog for
                // the current source; other results are ignored.
                if (resultCode == RESULT_FIRST_USER) {
                    LoginDialogFragment dialog = LoginDialogFragment.newInstance(lastService);
                    dialog.show(getFragmentManager(), "dialog");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_cache, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem accountItem = menu.findItem(R.id.action_account);
        // Runs after each invalidateOptionsMenu call; a null lastService hides the item.
        Boolean itemVisible = "geocaching.com".equals(lastService);
        accountItem.setVisible(itemVisible);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_account:
                showAccountDialog();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called by the bus only while this activity is registered, that is between onResume and
     * onPause.
     */
    @Subscribe
    public void locationChanged(LocationEvent locationEvent) {
        mCurrentLocation = locationEvent.getLastLocation();
        updateUI();
    }

    private void showAccountDialog() {
        DialogFragment newFragment = AccountFragment.newInstance(lastService);
        newFragment.show(getSupportFragmentManager(), "Account");
    }

    @OnClick(R.id.addcache_btn_nearby) public void searchNearby() {
        // Converts the last fix to a WGS84 string and sends it under the same center key a city
        // search uses.
        MyLocation location = new MyLocation(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
        Intent i = new Intent(this, AddCache2ResultsActivity.class);
        i.putExtra("service", lastService);
        i.putExtra("center", location.stringWGS84());
        startActivityForResult(i, Constants.REQUEST_CODE_SEARCHCACHES);
    }

    @OnClick(R.id.addcache_btn_searchcity) public void searchCity() {
        Intent i = new Intent(this, AddCache2ResultsActivity.class);

        i.putExtra("service", lastService);
        i.putExtra("center", lastCity);
        startActivityForResult(i, Constants.REQUEST_CODE_SEARCHCACHES);
    }

    @OnClick(R.id.addcache_btn_searchcode) public void searchCode() {
        // A code search skips the results list and opens the details screen directly.
        Intent i = new Intent(this, AddCache3DetailsActivity.class);
        i.putExtra("code", lastCode);
        i.putExtra("service", lastService);
        startActivityForResult(i, Constants.REQUEST_CODE_SEARCHCACHE);
    }

    @OnClick(R.id.addcache_btn_create) public void create() {
        saveAndFinish();
    }

    private void saveAndFinish() {
        // Adds a new empty cache and closes the screen only if the model accepts it; on false the
        // user stays here.
        Cache tempCache = new Cache();
        if (Model.getModel().add_cache(tempCache)) finish();
    }

    /**
     * Offers to make room when the cache limit is reached: cancel closes the dialog, and replace
     * deletes the first cache in the model's list and then retries saveAndFinish.
     */
    private void showUpgradeDialog() {
        AlertDialog ad = new AlertDialog.Builder(this)
                .setTitle(R.string.cache_limit_reached)
                .setMessage(R.string.cache_limit_reached_message)

                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setPositiveButton(R.string.replace, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Model.getModel().delete_cache((Cache) Model.getModel().get_cachelist().get(0));
                        saveAndFinish();
                    }
                })

                .create();
        ad.show();
    }

    private void updateUI() {
        // Does nothing until a fix exists, so the outputs keep their previous text.
        if (mCurrentLocation != null) {
            mButtonSearchNearby.setEnabled(true);
            MyLocation location = new MyLocation(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
            // These null checks skip the output views when their fields are null, for example
            // after reset cleared them.
            if (mOutputCurrentLocation != null)
                mOutputCurrentLocation.setText(location.stringWGS84());
            if (mOutputCurrentAccuracy != null) {
                // Passes the fix's accuracy radius in metres to Util.getLocalizedDistance for
                // display.
                String accuracyText = Util.getLocalizedDistance(this, mCurrentLocation.getAccuracy());
                mOutputCurrentAccuracy.setText(accuracyText);
            }
        }
    }

}

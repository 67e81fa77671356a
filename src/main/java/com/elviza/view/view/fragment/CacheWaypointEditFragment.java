/*
 * Edits one waypoint's title, found flag, type and coordinate formula, or, when no waypoint was
 * set, the current cache's parking position. setWaypoint has to be called before onCreateView,
 * which reads mWaypoint to choose between the two modes, fills the views and attaches listeners.
 * Those listeners write each edit straight into the Model singleton rather than into mWaypoint.
 * The formula-type spinner switches among three panels (lat/lon, distance and bearing, offset) and
 * keeps the projection flags in step. A paste action appears only while a VisibilityEvent has
 * marked the fragment visible and the clipboard holds text the LatLonFormulaParser recognises.
 */
package com.elviza.view.view.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.text.style.MetricAffectingSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.elviza.view.R;
import com.elviza.view.event.VisibilityEvent;
import com.elviza.view.model.Cache;
import com.elviza.view.model.Constants;
import com.elviza.view.model.Constants.WaypointType;
import com.elviza.view.model.LatLonFormulaParser;
import com.elviza.view.model.Model;
import com.elviza.view.model.MyLocation;
import com.elviza.view.model.Waypoint;
import com.elviza.view.util.BusProvider;
import com.elviza.view.util.LocationProvider;
import com.elviza.view.util.Util;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.enums.SnackbarType;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class CacheWaypointEditFragment extends Fragment {

    /**
     * The three formula panels. In waypoint mode only one of them is visible at a time, chosen by
     * mFormulaType; in parking mode the last two are hidden.
     */
    @InjectView(R.id.editwaypoint_latlon) View mLatlonView;
    @InjectView(R.id.editwaypoint_distbear) View mDistbearView;
    @InjectView(R.id.editwaypoint_offset) View mOffsetView;

    @InjectView(R.id.edit_waypoint_type) ImageView mTypeView;
    @InjectView(R.id.waypoint_lat_input) EditText latInput;
    @InjectView(R.id.waypoint_lon_input) EditText lonInput;
    @InjectView(R.id.edit_waypoint_title) TextView mTitle;
    @InjectView(R.id.editwaypoint_spinner_formulatype) Spinner mFormulaType;
    /**
     * mFromWp and mFromWp2 share one adapter and both write the same Model value, so the last
     * selection made in either wins.
     */
    @InjectView(R.id.editwaypoint_spinner_projection) Spinner mFromWp;
    @InjectView(R.id.editwaypoint_spinner_projection2) Spinner mFromWp2;
    @InjectView(R.id.editwaypoint_found) SwitchCompat mFoundView;

    /**
     * Set only by visibilityChanged. It stays false until the first event arrives, and until then
     * the paste item is hidden.
     */
    private boolean mVisibleToUser;
    /**
     * Application context taken in onAttach. It is used for the clipboard service and dp
     * conversion, and it stays valid while the retained instance moves between activities.
     */
    private Context mContext;

    /**
     * When null, the fragment edits the cache's parking. When not null, a serial number of -1
     * changes how the type icon and the start-waypoint list are built.
     */
    private Waypoint mWaypoint;

    /**
     * Must be called before onCreateView. The value is not written to the saved state; only
     * setRetainInstance keeps it across a rotation.
     */
    public void setWaypoint(Waypoint waypoint) {
        this.mWaypoint = waypoint;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mContext = activity.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // kept over a rotation, as what it shows is handed in by setters, not saved
        setRetainInstance(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.waypoint_edit, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Any path that does not return early hides and disables the item, so it is never left
        // showing from an earlier state.
        MenuItem pasteItem = menu.findItem(R.id.action_paste);

        if (mVisibleToUser) {
            ClipboardManager clipboard = (ClipboardManager)
                    mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard.hasPrimaryClip()) {
                // Only the first clip item is checked, coerced to text, and parsed from offset 0.
                ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
                String pasteData = item.coerceToText(mContext).toString();
                LatLonFormulaParser parser = new LatLonFormulaParser();
                parser.setText(pasteData);
                parser.parseFrom(0);
                // The same parser result drives both visibility and enabled state, so the item is
                // never shown while disabled.
                pasteItem.setVisible(parser.hasLatLonFormula());
                pasteItem.setEnabled(parser.hasLatLonFormula());
                return;
            }

        }
        pasteItem.setVisible(false);
        pasteItem.setEnabled(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is paired with onPause, so VisibilityEvents are delivered only between
        // resume and pause.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.action_paste:
                ClipboardManager clipboard = (ClipboardManager)
                        mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                String pasteData;

                // Assumes a primary clip exists, because the item is only shown after
                // onPrepareOptionsMenu found one.
                String clipText = clipboard.getPrimaryClip().getItemAt(0).coerceToText(mContext).toString();
                final LatLonFormulaParser parser = new LatLonFormulaParser();
                parser.setText(clipText);
                parser.parseFrom(0);
                // The dialog shows both parsed formulas through the paste_formula_content format
                // string before anything is changed.
                pasteData = String.format(getString(R.string.paste_formula_content), parser.getLatitudeFormula(), parser.getLongitudeFormula());
                AlertDialog ad = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.paste_formula)
                        .setMessage(pasteData)
                        .setPositiveButton(R.string.action_paste, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Setting the text fires the lat/lon text watchers, and they store
                                // the formulas in the Model or, in parking mode, the parking
                                // position.
                                latInput.setText(parser.getLatitudeFormula());
                                lonInput.setText(parser.getLongitudeFormula());
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                        .create();
                ad.show();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(
                R.layout.fragment_waypoint_edit,
                container,
                false);
        // Must run before any injected field is used below.
        ButterKnife.inject(this, v);

        if (mWaypoint != null) {
            updateWaypointTypeView(mWaypoint.get_type());
            mTitle.setText(mWaypoint.get_name());
            mFoundView.setChecked(mWaypoint.get_found());

            // The type chooser is offered only for a waypoint whose serial number is not -1;
            // otherwise the icon is disabled and shows the cache's type.
            if (mWaypoint.get_serialnr() != -1) {
                mTypeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showChooseTypePopup();
                    }
                });
            } else {
                mTypeView.setEnabled(false);
            }

            // The name is written to the Model only when focus leaves the field, not on each
            // keystroke.
            mTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    TextView tv = (TextView) v;
                    if (!hasFocus) {
                        Model.getModel().set_waypoint_name(tv.getText().toString());
                    }
                }
            });

            mFoundView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Model.getModel().set_waypoint_found(isChecked);
                    // The icon reflects the found state, so it is redrawn after the flag changes.
                    updateWaypointTypeView(mWaypoint.get_type());
                }
            });

            mFormulaType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    // Rebuilds the options menu so the paste item is checked again for the newly
                    // shown panel.
                    getActivity().invalidateOptionsMenu();
                    // Position to flags: 0 clears both, 1 sets isProjection and clears
                    // isOffsetProj, 2 sets both. For example, choosing offset on a plain waypoint
                    // makes two Model calls, while choosing it again makes none, since each flag
                    // is written only when it differs.
                    switch (pos) {
                        case 0: // latlon
                            mLatlonView.setVisibility(View.VISIBLE);
                            mDistbearView.setVisibility(View.GONE);
                            mOffsetView.setVisibility(View.GONE);
                            if (mWaypoint.get_isProjection()) {
                                Model.getModel().set_waypoint_isProjection(false);
                            }
                            if (mWaypoint.get_isOffsetProj()) {
                                Model.getModel().set_waypoint_isOffsetProj(false);
                            }
                            break;
                        case 1: // projection
                            mLatlonView.setVisibility(View.GONE);
                            mDistbearView.setVisibility(View.VISIBLE);
                            mOffsetView.setVisibility(View.GONE);
                            if (!mWaypoint.get_isProjection()) {
                                Model.getModel().set_waypoint_isProjection(true);
                            }
                            if (mWaypoint.get_isOffsetProj()) {
                                Model.getModel().set_waypoint_isOffsetProj(false);
                            }
                            break;
                        case 2: // offset
                            mLatlonView.setVisibility(View.GONE);
                            mDistbearView.setVisibility(View.GONE);
                            mOffsetView.setVisibility(View.VISIBLE);
                            if (!mWaypoint.get_isProjection()) {
                                Model.getModel().set_waypoint_isProjection(true);
                            }
                            if (!mWaypoint.get_isOffsetProj()) {
                                Model.getModel().set_waypoint_isOffsetProj(true);
                            }
                            break;
                        default:
                    }
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // The offset inputs live inside mOffsetView and are looked up here rather than
            // injected.
            final EditText latOffsetInput = (EditText) mOffsetView.findViewById(R.id.waypoint_offsetlat_input);
            // The text is filled before the watcher is added, so loading the stored formula does
            // not echo back into the Model.
            latOffsetInput.setText(mWaypoint.get_formulalatoffset());
            latOffsetInput.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence inputAfter, int start, int before, int count) {
                    // Every keystroke stores the whole current text, so the Model always matches
                    // the field.
                    Model.getModel().set_waypoint_formulalatoffset(inputAfter.toString());
                }

                // Strips every MetricAffectingSpan, such as a size or typeface span from pasted
                // styled text, so the field keeps its own text style. The other watchers in this
                // file do the same.
                public void afterTextChanged(final Editable s) {
                    final CharacterStyle[] toBeRemovedSpans = s.getSpans(0, s.length(), MetricAffectingSpan.class);
                    for (CharacterStyle toBeRemovedSpan : toBeRemovedSpans) {
                        s.removeSpan(toBeRemovedSpan);
                    }
                }
            });

            final EditText lonOffsetInput = (EditText) mOffsetView.findViewById(R.id.waypoint_offsetlon_input);
            lonOffsetInput.setText(mWaypoint.get_formulalonoffset());
            lonOffsetInput.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence inputAfter, int start, int before, int count) {
                    Model.getModel().set_waypoint_formulalonoffset(inputAfter.toString());
                }

                public void afterTextChanged(final Editable s) {
                    final CharacterStyle[] toBeRemovedSpans = s.getSpans(0, s.length(), MetricAffectingSpan.class);
                    for (CharacterStyle toBeRemovedSpan : toBeRemovedSpans) {
                        s.removeSpan(toBeRemovedSpan);
                    }
                }
            });

            // The bearing and distance inputs are found inside mDistbearView.
            final EditText bearInput = (EditText) mDistbearView.findViewById(R.id.waypoint_bear_input);
            bearInput.setText(mWaypoint.get_formulabearing());
            bearInput.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence inputAfter, int start, int before, int count) {
                    Model.getModel().set_waypoint_formulabearing(inputAfter.toString());
                }

                public void afterTextChanged(final Editable s) {
                    final CharacterStyle[] toBeRemovedSpans = s.getSpans(0, s.length(), MetricAffectingSpan.class);
                    for (CharacterStyle toBeRemovedSpan : toBeRemovedSpans) {
                        s.removeSpan(toBeRemovedSpan);
                    }
                }
            });

            final EditText distInput = (EditText) mDistbearView.findViewById(R.id.waypoint_dist_input);
            distInput.setText(mWaypoint.get_formuladistance());
            distInput.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence inputAfter, int start, int before, int count) {
                    Model.getModel().set_waypoint_formuladistance(inputAfter.toString());
                }

                public void afterTextChanged(final Editable s) {
                    final CharacterStyle[] toBeRemovedSpans = s.getSpans(0, s.length(), MetricAffectingSpan.class);
                    for (CharacterStyle toBeRemovedSpan : toBeRemovedSpans) {
                        s.removeSpan(toBeRemovedSpan);
                    }
                }
            });


            final Spinner distMeasUnit = (Spinner) mDistbearView.findViewById(R.id.waypoint_meter_feet);
            // The spinner position is the stored measuring-unit value in both directions, so the
            // entry order in the layout has to match the unit codes.
            distMeasUnit.setSelection(mWaypoint.get_measuringUnit());
            distMeasUnit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    Model.getModel().set_waypoint_measUnit(pos);
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            String[] prevWpNames;
            int serialnr = mWaypoint.get_serialnr();

            if (serialnr == -1) {
                // A serial number of -1 is treated as one past the end of the list, so every
                // existing waypoint is offered as a start point.
                serialnr = Model.getModel().get_waypointlist().size() + 1;
            }

            // the parking comes first, followed by the names of the preceding waypoints
            prevWpNames = new String[serialnr];
            // The array length equals serialnr, so serialnr must be at least 1 here. Slot 0 is the
            // parking, and slots 1 to serialnr-1 hold the names of list entries 0 to serialnr-2.
            // For example, serialnr 3 gives [parking, name of entry 0, name of entry 1].
            prevWpNames[0] = getString(R.string.WPNAME_parking);

            for (int i = 0; i < prevWpNames.length - 1; i++) {
                Waypoint w = Model.getModel().get_waypointlist().get(i);
                prevWpNames[i + 1] = w.get_name();
            }

            ArrayAdapter<String> prevWpNamesAdapter = new ArrayAdapter<>(getActivity(),
                    android.R.layout.simple_spinner_item, prevWpNames);
            prevWpNamesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            mFromWp.setAdapter(prevWpNamesAdapter);
            // Both spinners start on the entry whose text matches the waypoint's stored
            // start-waypoint name.
            mFromWp.setSelection(prevWpNamesAdapter.getPosition(mWaypoint.projectionStartWayPointName()));
            mFromWp2.setAdapter(prevWpNamesAdapter);
            mFromWp2.setSelection(prevWpNamesAdapter.getPosition(mWaypoint.projectionStartWayPointName()));
            // Final copy so the anonymous listeners below can capture the array.
            final String[] names = prevWpNames;

            mFromWp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    Model.getModel().set_waypoint_fromWaypoint(names[pos]);
                }

                public void onNothingSelected(AdapterView<?> parent) {
                    // Clearing the selection clears the stored start waypoint.
                    Model.getModel().set_waypoint_fromWaypoint(null);
                }
            });

            mFromWp2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    Model.getModel().set_waypoint_fromWaypoint(names[pos]);
                }

                public void onNothingSelected(AdapterView<?> parent) {
                    Model.getModel().set_waypoint_fromWaypoint(null);
                }
            });

            // Offset is tested first because offset mode also sets isProjection; a waypoint with
            // both flags set must land on position 2, not 1.
            if (mWaypoint.get_isOffsetProj()) {
                mFormulaType.setSelection(2);
            } else if (mWaypoint.get_isProjection()) {
                mFormulaType.setSelection(1);
            } else {
                mFormulaType.setSelection(0);
            }

            // These are filled before the watchers further down are attached, so the initial text
            // is not written back.
            latInput.setText(mWaypoint.get_formulalatitude());
            lonInput.setText(mWaypoint.get_formulalongitude());

        } else {
            // Parking mode: shows the parking in WGS84 text, hides the found, type and projection
            // controls, and fixes the title.
            MyLocation parking = Model.getModel().get_curCache().get_parking();
            latInput.setText(parking.stringLatitudeWGS84());
            lonInput.setText(parking.stringLongitudeWGS84());
            Util.updateWaypointTypeView(mTypeView, WaypointType.PARKING, false);
            mTitle.setText(getString(R.string.parking_header_title));
            mFoundView.setVisibility(View.GONE);
            mFormulaType.setVisibility(View.GONE);
            mDistbearView.setVisibility(View.GONE);
            mOffsetView.setVisibility(View.GONE);
            v.findViewById(R.id.editwaypoint_found_label).setVisibility(View.GONE);

            mTitle.setEnabled(false);
        }

        // Added after the initial setText calls in both branches, so filling the fields does not
        // trigger a store.
        latInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence inputAfter, int start, int before, int count) {
                String latFormula = inputAfter.toString();
                if (mWaypoint != null) {
                    Model.getModel().set_waypoint_formulalatitude(latFormula);
                } else {
                    // In parking mode each keystroke joins both fields with a space, parses them
                    // as one MyLocation and stores the resulting latitude and longitude. The other
                    // field's current text is read fresh each time.
                    String lonFormula = lonInput.getText().toString();
                    MyLocation myLocation = new MyLocation(latFormula + " " + lonFormula);
                    Model.getModel().set_cache_parking(myLocation.latitude, myLocation.longitude);
                }
            }

            public void afterTextChanged(final Editable s) {
                final CharacterStyle[] toBeRemovedSpans = s.getSpans(0, s.length(), MetricAffectingSpan.class);
                for (CharacterStyle toBeRemovedSpan : toBeRemovedSpans) {
                    s.removeSpan(toBeRemovedSpan);
                }
            }
        });

        lonInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence inputAfter, int start, int before, int count) {
                String lonFormula = inputAfter.toString();
                if (mWaypoint != null) {
                    Model.getModel().set_waypoint_formulalongitude(lonFormula);
                } else {
                    String latFormula = latInput.getText().toString();
                    MyLocation myLocation = new MyLocation(latFormula + " " + lonFormula);
                    Model.getModel().set_cache_parking(myLocation.latitude, myLocation.longitude);
                }
            }

            public void afterTextChanged(final Editable s) {
                final CharacterStyle[] toBeRemovedSpans = s.getSpans(0, s.length(), MetricAffectingSpan.class);
                for (CharacterStyle toBeRemovedSpan : toBeRemovedSpans) {
                    s.removeSpan(toBeRemovedSpan);
                }
            }
        });

        return v;
    }

    @OnClick(R.id.use_cur_location)
    protected void showCurrentLocationDialog() {
        final Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(getString(R.string.warning_use_cur_location))
                .setPositiveButton(getString(R.string.overwrite), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // With no last known location, an error snackbar is shown and nothing is
                        // changed.
                        Location curLocation = LocationProvider.getInstance().getLastLocation();
                        if (curLocation == null) {
                            SnackbarManager.show(
                                    Snackbar.with(activity)
                                            .text(getString(R.string.no_gps_fix))
                                            .colorResource(R.color.error)
                                            .type(SnackbarType.MULTI_LINE));
                        } else {
                            MyLocation myLocation = new MyLocation(curLocation.getLatitude(), curLocation.getLongitude());

                            if (mWaypoint != null) {
                                // In waypoint mode the formulas are set on mWaypoint directly, and
                                // setText then also stores them in the Model through the watchers.
                                mWaypoint.set_formulalatitude(myLocation.stringLatitudeWGS84());
                                mWaypoint.set_formulalongitude(myLocation.stringLongitudeWGS84());
                                latInput.setText(mWaypoint.get_formulalatitude());
                                lonInput.setText(mWaypoint.get_formulalongitude());
                            } else {
                                // editing the parking: the text watchers store the new position
                                latInput.setText(myLocation.stringLatitudeWGS84());
                                lonInput.setText(myLocation.stringLongitudeWGS84());
                            }

                            SnackbarManager.show(
                                    Snackbar.with(activity)
                                            .text(getString(R.string.snackbar_used_cur_location))
                                            .type(SnackbarType.MULTI_LINE));
                        }
                        // The dialog is closed whether or not a location was available.
                        dialog.cancel();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Visibility of this Fragment was changed.
     */
    @Subscribe
    public void visibilityChanged(VisibilityEvent visibilityEvent) {
        // The flag is stored first so that the menu rebuild triggered next reads the new value in
        // onPrepareOptionsMenu.
        mVisibleToUser = visibilityEvent.isVisible;
        getActivity().invalidateOptionsMenu();
    }

    private void showChooseTypePopup() {
        // Builds one entry per WaypointType in enum order, each carrying the type's int id from
        // Constants and its localised name as the title.
        final Context context = mTypeView.getContext();

        final List<AdapterItem> items = new ArrayList<>();
        for (WaypointType waypointType : WaypointType.values()) {
            int stringResource = Util.getStringResourceFromWaypointType(waypointType);
            int typeId = Constants.getIntFromWaypointType(waypointType);
            String title = mTypeView.getContext().getString(stringResource);
            AdapterItem item = new AdapterItem(title, typeId);
            items.add(item);
        }

        final ListPopupWindow listPopupWindow = new ListPopupWindow(context);
        listPopupWindow.setAnchorView(mTypeView);
        listPopupWindow.setModal(true);
        listPopupWindow.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NOT_NEEDED);

        ListAdapter adapter = new ArrayAdapter<>(context, R.layout.popup_item, items);
        listPopupWindow.setAdapter(adapter);

        // Fixed 160 dp popup width, converted to pixels for this display.
        int width = Math.round(Util.convertDpToPixel(160, mContext));
        listPopupWindow.setWidth(width);

        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // The clicked position indexes the same list the adapter shows; its id is mapped
                // back to a type, stored in the Model and drawn on the icon.
                AdapterItem item = items.get(pos);
                WaypointType waypointType = Constants.getWaypointTypeFromInt(item.id);
                Model.getModel().set_waypoint_type(waypointType);
                updateWaypointTypeView(waypointType);
                listPopupWindow.dismiss();
            }
        });

        listPopupWindow.show();
    }

    /**
     * List row for the type popup. ArrayAdapter displays toString, so returning the title is what
     * makes the name appear.
     */
    private final static class AdapterItem {
        final String title;
        final int id;

        public AdapterItem(String title, int id) {
            this.title = title;
            this.id = id;
        }

        @Override
        public String toString() {
            return title;
        }
    }

    /**
     * Requires mWaypoint to be non-null; every caller runs only in waypoint mode. A serial number
     * of -1 draws the current cache's type and found state instead of the waypoint's.
     */
    private void updateWaypointTypeView(WaypointType waypointType) {
        if (mWaypoint.get_serialnr() == -1) {
            Cache cache = Model.getModel().get_curCache();
            Util.updateCacheTypeView(mTypeView, cache.get_type(), cache.get_found(), false);
        } else {
            Util.updateWaypointTypeView(mTypeView, waypointType, mWaypoint.get_found());
        }
    }
}

/*
 * Builds a dialog for choosing which geocache types appear in search results and whether the
 * user's own finds do. A SearchFilter made with no arguments gives the starting state of the
 * switches and checkboxes. Pressing the filter button builds a new SearchFilter from the controls,
 * calls applyChanges on it and posts a SearchFilterResultEvent on the event bus. The type
 * checkboxes are disabled whenever the all-types switch is on. The finds row and the earth
 * checkbox appear only when the service given to newInstance is "geocaching.com".
 */
package com.elviza.view.view.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.elviza.view.R;
import com.elviza.view.event.SearchFilterResultEvent;
import com.elviza.view.util.BusProvider;
import com.elviza.view.util.SearchFilter;

public class SearchFilterFragment extends DialogFragment
{
    private String mService;
    
    /**
     * mService is kept only in the field, not in the fragment arguments. A fragment rebuilt by the
     * system through the no-argument constructor therefore has mService null, which onCreateDialog
     * treats like any other service.
     */
    public static SearchFilterFragment newInstance(String service)
    {
        SearchFilterFragment fragment = new SearchFilterFragment();
        fragment.mService = service;
        return fragment;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
                // Use the Builder class for convenient dialog construction
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // Get the layout inflater
                final LayoutInflater inflater = getActivity().getLayoutInflater();
        
                // Inflate and set the layout for the dialog
                // Pass null as the parent view because its going in the dialog layout
                final View dialogView = inflater.inflate(R.layout.fragment_searchfilter, null);
                
                final View showFindsView = dialogView.findViewById(R.id.searchfilter_include_finds);
                final SwitchCompat switchShowFinds = (SwitchCompat) dialogView.findViewById(R.id.addcache_switch_show_finds);
                final CheckBox cbMulti = (CheckBox) dialogView.findViewById(R.id.checkBoxMulti);
                final CheckBox cbTraditional = (CheckBox) dialogView.findViewById(R.id.checkBoxTraditional);
                final CheckBox cbMystery = (CheckBox) dialogView.findViewById(R.id.checkBoxMystery);
                final CheckBox cbEarth = (CheckBox) dialogView.findViewById(R.id.checkBoxEarth);
                final SwitchCompat switchShowTypes = (SwitchCompat) dialogView.findViewById(R.id.addcache_switch_filter_type);
                
                final SearchFilter searchFilter = new SearchFilter();
                switchShowFinds.setChecked(searchFilter.includeMyFinds());
                
                cbMulti.setChecked(searchFilter.includeMultiCaches());
                cbTraditional.setChecked(searchFilter.includeTraditionalCaches());
                cbMystery.setChecked(searchFilter.includePuzzleCaches());
                cbEarth.setChecked(searchFilter.includeEarthCaches());
                // Read once for the switch and all four enable flags: true checks the switch and
                // disables the four type boxes but keeps their checked state, which is still
                // passed on when filtering.
                final Boolean showAllTypes = searchFilter.includeAllGeocacheTypes();
                switchShowTypes.setChecked(showAllTypes);
                cbMulti.setEnabled(!showAllTypes);
                cbTraditional.setEnabled(!showAllTypes);
                cbMystery.setEnabled(!showAllTypes);
                cbEarth.setEnabled(!showAllTypes);
                
                
                // By the time a click listener runs, the switch has already toggled, so isChecked
                // holds the new state. The boxes are enabled exactly when the switch is off.
                switchShowTypes.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        SwitchCompat switchCompat = (SwitchCompat) v;
                        cbMulti.setEnabled(!switchCompat.isChecked());
                        cbTraditional.setEnabled(!switchCompat.isChecked());
                        cbMystery.setEnabled(!switchCompat.isChecked());
                        cbEarth.setEnabled(!switchCompat.isChecked());
                    }
                });
        
                builder.setView(dialogView)
                        .setTitle(R.string.addcache_applyfilter)
                        .setPositiveButton(R.string.filter, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                // All six values are read whatever the visibility or enabled
                                // state, so a hidden finds switch or disabled type boxes still
                                // pass their checked state to SearchFilter.
                                final SearchFilter searchFilter = new SearchFilter(
                                        switchShowFinds.isChecked(),
                                        switchShowTypes.isChecked(),
                                        cbMulti.isChecked(),
                                        cbTraditional.isChecked(),
                                        cbMystery.isChecked(),
                                        cbEarth.isChecked());
                
                                // applyChanges runs before the post, so whatever it does is done
                                // before subscribers receive the event.
                                searchFilter.applyChanges();
                        
                                BusProvider.getInstance().post(new SearchFilterResultEvent(searchFilter));
                        }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                // Neither applyChanges nor an event runs on cancel, so this dialog
                                // leaves the filter as it was.
                                SearchFilterFragment.this.getDialog().cancel();
                            }
                        });

                // Putting the constant first makes a null mService give false rather than an
                // exception. For any other service, GONE hides the finds row and the earth
                // checkbox and removes their space from the layout.
                final Boolean isGeocachingCom = "geocaching.com".equals(mService);
                showFindsView.setVisibility(isGeocachingCom ? View.VISIBLE : View.GONE);
                cbEarth.setVisibility(isGeocachingCom ? View.VISIBLE : View.GONE);
        
                // Create the AlertDialog object and return it
                return builder.create();
    }
}

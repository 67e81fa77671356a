/*
 * Edits the model's current cache on one screen. onCreate binds the views and installs listeners
 * that write each change straight to the Model singleton's set_cache_* setters. onResume re-reads
 * the current cache and pushes its values into the views, which also fires those listeners, so
 * displayed values are echoed back into the model. A lock switch disables every other input, and
 * the start date is edited by chaining a date picker into a time picker through the two callbacks
 * before it is saved.
 */
package com.elviza.view.view.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.elviza.view.R;
import com.elviza.view.model.Cache;
import com.elviza.view.model.Constants;
import com.elviza.view.model.Model;
import com.elviza.view.util.Util;
import com.elviza.view.view.fragment.dialog.DatePickerFragment;
import com.elviza.view.view.fragment.dialog.TimePickerFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class CacheDetailActivity extends ActionBarActivity implements DateChosenCallback, TimeChosenCallback {

	/**
	 * Read-only view of the model's current cache, used to fill the widgets; every edit goes
	 * through Model's setters instead of this reference.
	 */
	private Cache mCache;

	@InjectView(R.id.edit_cache_type) ImageView mTypeView;
	@InjectView(R.id.edit_cache_title) TextView mTitleView;
	@InjectView(R.id.edit_cache_code) TextView mCodeView;
	@InjectView(R.id.edit_cache_spinner) Spinner mSizeSpinner;
	@InjectView(R.id.edit_cache_difficulty_slider) DiscreteSeekBar mDifficultySlider;
	@InjectView(R.id.edit_cache_terrain_slider) DiscreteSeekBar mTerrainSlider;

	@InjectView(R.id.edit_cache_found_switch) SwitchCompat mFoundSwitch;
	@InjectView(R.id.edit_cache_lock_switch) SwitchCompat mLockSwitch;


	@InjectView(R.id.edit_cache_date) TextView mDateView;
	@InjectView(R.id.delete_button) Button mDeleteButton;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_cachedetails);

		// Must follow setContentView, because the views are looked up in the layout it inflated.
		ButterKnife.inject(this);

		// Set before the listeners below, since restoring the views' saved state may call them
		// before onResume fetches the cache again.
		mCache = Model.getModel().get_curCache();

		// Fires on every text change, including onResume's setText, and stores the whole text each
		// time.
		mTitleView.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				Model.getModel().set_cache_name(s.toString());
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});

		mCodeView.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				Model.getModel().set_cache_gcCode(s.toString());
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});


		// The list position is stored as the size, so the spinner's entries must stay in the same
		// order as the size values that onResume passes to setSelection.
		mSizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Model.getModel().set_cache_size(position);
			}
			@Override public void onNothingSelected(AdapterView<?> parent) { }
		});

		// The sliders work in half steps: raw value 7 is shown as 3.5. Both sliders share this
		// instance.
		DiscreteSeekBar.NumericTransformer transformer = new DiscreteSeekBar.NumericTransformer(){
			@Override
			public float transform(int value){
				return (float) value / 2;
			}
		};

		mDifficultySlider.setNumericTransformer(transformer);
		mDifficultySlider.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
			@Override public void onProgressChanged( DiscreteSeekBar seekBar, int value, boolean fromUser) {
				// Same halving as the display, for example progress 5 is stored as difficulty 2.5;
				// onResume applies the inverse doubling.
				Model.getModel().set_cache_difficulty(((float) value) / 2);
			}
			@Override public void onStartTrackingTouch(DiscreteSeekBar seekBar){}
			@Override public void onStopTrackingTouch(DiscreteSeekBar seekBar) {}
		});

		mTerrainSlider.setNumericTransformer(transformer);
		mTerrainSlider.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
			@Override public void onProgressChanged( DiscreteSeekBar seekBar, int value, boolean fromUser) {
				Model.getModel().set_cache_terrain(((float) value) / 2);
			}
			@Override public void onStartTrackingTouch(DiscreteSeekBar seekBar){}
			@Override public void onStopTrackingTouch(DiscreteSeekBar seekBar) {}
		});

		mFoundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Skips the setter when the model already holds this value, so the echo from
				// onResume's setChecked does not call set_cache_found again.
				if(Model.getModel().get_curCache().get_found()!=isChecked){
					Model.getModel().set_cache_found(isChecked);
				}
				// The date text depends on the found flag, so it is refreshed even when nothing
				// was written.
				updateDateView();
			}
		});

		mLockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Model.getModel().set_cache_locked(isChecked);
				// The lock switch is not in setFieldsLocked, so it stays usable for unlocking.
				setFieldsLocked(isChecked);
			}
		});

	}

	@OnClick(R.id.delete_button)
	protected void deleteConfirmation(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Add the buttons
		String gccode = mCache.get_gcCode();
		builder.setTitle(String.format(getString(R.string.deletecache),gccode)).setMessage(R.string.CL_deleteforsure);
		builder.setPositiveButton(R.string.CL_deletecache, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// User clicked OK button
				Model.getModel().delete_cache(mCache);
				dialog.dismiss();
				finish();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Picks the label in priority order: found shows the found text with the date, otherwise
	 * started shows the started text with the date, otherwise a fixed not-started text. A cache
	 * that is found but not started gets the found text and no date picker.
	 */
	private void updateDateView(){
		String datestring = DateUtils.formatDateTime(this, mCache.get_date(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

		String result;

		if(mCache.get_found()){
			result = String.format(getString(R.string.cachelist_found), datestring);
		} else if(mCache.get_hasStarted()) {
			result = String.format(getString(R.string.cachelist_started), datestring);
		} else {
			result = getString(R.string.CL_not_started);
		}

		// The date is editable only once the cache has started. Clearing the listener otherwise
		// makes taps on the text do nothing.
		if(mCache.get_hasStarted()){
			mDateView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					DatePickerFragment newFragment = new DatePickerFragment();
					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(mCache.get_date());
					newFragment.setCalendar(calendar);
					newFragment.setCallback(CacheDetailActivity.this);
					newFragment.show(getSupportFragmentManager(), "datePicker");
				}
			});
		} else {
			mDateView.setOnClickListener(null);
		}

		mDateView.setText(result);
	}


	/**
	 * Lists one entry per CacheType value, titled by its string resource and carrying its int id,
	 * in a modal popup anchored under the type image.
	 */
	@OnClick(R.id.edit_cache_type)
	protected void showChooseTypePopup(){

		final Context context = mTypeView.getContext();

		//Build the contents as an array
		final List<AdapterItem> items = new ArrayList<AdapterItem>();
		for(Constants.CacheType type : Constants.CacheType.values()){
			int stringResource = Util.getStringResourceFromCacheType(type);
			int typeId = Constants.getIntFromCacheType(type);

			String title = mTypeView.getContext().getString(stringResource);
			AdapterItem item = new AdapterItem(title, typeId);
			items.add(item);
		}

		//Create ListPopupWindow and bind the item click listener
		final ListPopupWindow listPopupWindow = new ListPopupWindow(context);
		listPopupWindow.setAnchorView(mTypeView);
		listPopupWindow.setModal(true);
		listPopupWindow.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NOT_NEEDED);

		ListAdapter adapter = new ArrayAdapter<AdapterItem>(
				context,
				R.layout.popup_item,
				items);

		listPopupWindow.setAdapter(adapter);

		//Force width to 160 dp
		int width = Math.round(Util.convertDpToPixel(160,this));

		listPopupWindow.setWidth(width);

		//Put in the click listener
		listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The position indexes the same list the adapter shows, so the item and its id
				// match the tapped row.
				AdapterItem item = items.get(position);

				// The int id is turned back into a type, then stored in the model and shown on the
				// icon.
				Constants.CacheType cacheType = Constants.getCacheTypeFromInt(item.id);


				Model.getModel().set_cache_type(cacheType);

				updateCacheTypeView(cacheType);

				listPopupWindow.dismiss();
			}
		});


		listPopupWindow.show();
	}

	/**
	 * Popup row holding a display title and the cache type's int id.
	 */
	private static final class AdapterItem {
		final String title;
		final int id;

		public AdapterItem(String title, int id) {
			this.title = title;
			this.id = id;
		}

		/**
		 * ArrayAdapter shows each row using toString, so this makes the popup list the titles.
		 */
		@Override public String toString() {
			return title;
		}
	}

	@Override
	public void onResume(){
		super.onResume();


		// Fetched again because the model's current cache may have changed while this screen was
		// paused.
		mCache = Model.getModel().get_curCache();

		updateCacheTypeView(mCache.get_type());
		mTitleView.setText(mCache.get_name());

		// setChecked fires the lock listener only on a state change, so the explicit
		// setFieldsLocked call below covers the case where the state did not change.
		mLockSwitch.setChecked(mCache.get_locked());

		mCodeView.setText(mCache.get_gcCode());
		mSizeSpinner.setSelection(mCache.get_size());
		// Doubling turns difficulty 2.5 into progress 5. The int cast truncates, so a value
		// between half steps, such as 2.3, becomes 4.
		mDifficultySlider.setProgress((int) (2 * mCache.get_difficulty()));
		mTerrainSlider.setProgress((int) (2 * mCache.get_terrain()));

		mFoundSwitch.setChecked(mCache.get_found());

		updateDateView();

		setFieldsLocked(mCache.get_locked());


	}

	private void setFieldsLocked(boolean locked){
		mTypeView.setEnabled(!locked);
		mTitleView.setEnabled(!locked);
		mCodeView.setEnabled(!locked);
		mSizeSpinner.setEnabled(!locked);
		mDifficultySlider.setEnabled(!locked);
		mTerrainSlider.setEnabled(!locked);
		mFoundSwitch.setEnabled(!locked);
		mDateView.setEnabled(!locked);
		mDeleteButton.setEnabled(!locked);

	}

	private void updateCacheTypeView(Constants.CacheType cacheType){
		int typeImageResource = Util.getImageResourceForCacheType(cacheType);
		int tintColorResource = Util.getImageTintForCacheType(cacheType);

		mTypeView.setColorFilter(mTitleView.getContext().getResources().getColor(tintColorResource));
		mTypeView.setImageResource(typeImageResource);

	}

	/**
	 * The chosen date is not saved yet; the same calendar goes to the time picker, which saves it
	 * through onTimeChosen.
	 */
	@Override
	public void onDateChosen(Calendar calendar) {
		TimePickerFragment timePickerFragment = new TimePickerFragment();
		timePickerFragment.setCalendar(calendar);
		timePickerFragment.setCallback(this);
		timePickerFragment.show(getSupportFragmentManager(), "datePicker");

	}

	@Override
	public void onTimeChosen(Calendar calendar) {

		// Stores the combined date and time as epoch milliseconds, then refreshes the label that
		// mCache feeds.
		Model.getModel().set_cache_date(calendar.getTimeInMillis());
		updateDateView();

	}
}

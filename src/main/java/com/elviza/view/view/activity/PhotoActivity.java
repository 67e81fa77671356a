/*
 * Shows full-size photos in a swipeable pager. The photo locations come from the launching
 * intent's "fullPhotoLocations" string list, and the page to open comes from "position", which
 * defaults to 0 when it is absent.
 */
package com.elviza.view.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.elviza.view.R;
import com.elviza.view.view.adapter.FullPhotoAdapter;

import java.util.List;

public class PhotoActivity extends Activity {

	@InjectView(R.id.pager) ViewPager mViewPager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_photo);
        ButterKnife.inject(this);

		FullPhotoAdapter adapter = new FullPhotoAdapter(this);
		mViewPager.setAdapter(adapter);

		List<String> fullPhotoLocations = getIntent()
				.getStringArrayListExtra("fullPhotoLocations");

		int position = getIntent().getIntExtra("position", 0);

		// The adapter gets its images and is told the data changed before the pager jumps, so the
		// requested page exists; false makes the jump instant instead of a smooth scroll.
		adapter.setImages(fullPhotoLocations);
		adapter.notifyDataSetChanged();
		mViewPager.setCurrentItem(position, false);

	}
}

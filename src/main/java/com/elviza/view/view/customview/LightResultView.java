/*
 * Shows how many full caches are left in the current limit period and when that period resets,
 * using a timestamp and a counter read from preferences. After the layout is inflated in the
 * constructor, fill does all the work: it compares the stored period end with the current time
 * and, if that end has passed, shows a fresh period that starts now with the full cacheLimit.
 */
package com.elviza.view.view.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elviza.view.R;
import com.elviza.view.util.Preferences;

import java.text.SimpleDateFormat;

public class LightResultView extends FrameLayout {
	Context mContext;

	public LightResultView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context.getApplicationContext();
		inflate(getContext(), R.layout.view_lightresult, this);

	}

	public void fill(final int cacheLimit, final int dateInMinutes) {
		long startNextPeriod = Preferences.getPreferenceLong(mContext, "timemsnlr");
		int remainingFullCaches = Preferences.getPreferenceInt(mContext, "fcrunlr");
		long now = System.currentTimeMillis();
		// If the stored period has expired, a new one starts now.
		if (now > startNextPeriod) {
			// The long constant keeps the multiplication in long arithmetic; for example, 1440
			// minutes adds 86,400,000 ms to now.
			startNextPeriod = now + dateInMinutes * (60 * 1000L);
			remainingFullCaches = cacheLimit;
		}
		TextView nrLeft = (TextView) findViewById(R.id.addcache3_light_nr_left);
		nrLeft.setText(String.format(mContext.getString(R.string.GC_remaining_text), remainingFullCaches));
		TextView resetTime = (TextView) findViewById(R.id.addcache3_light_reset);
		String mDateFormat = SimpleDateFormat.getDateTimeInstance().format(startNextPeriod);
		resetTime.setText(String.format(mContext.getString(R.string.GC_reset_on), mDateFormat));
	}

}

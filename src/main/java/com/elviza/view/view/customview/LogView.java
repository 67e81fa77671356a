package com.elviza.view.view.customview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elviza.view.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.json.JSONObject;

public class LogView extends RelativeLayout {
	private TextView mUserView, mDateView;
	private WebView mContentView;

	public LogView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		inflate(getContext(), R.layout.view_log, this);
		mUserView = (TextView) findViewById(R.id.log_user);
		mDateView = (TextView) findViewById(R.id.log_date);
		mContentView = (WebView) findViewById(R.id.log_content);
	}

	public void fill(JSONObject log) {
		String date = log.optString("date");
		long datems = getDateMs(date);
		DateFormat df = SimpleDateFormat.getDateInstance();
		String rawText = log.optString("text");
		String user = log.optString("user");
		String action = log.optString("action");
		String formatAction = String.format("<b>%1$s</b> &mdash; ", TextUtils.htmlEncode(action));
		String dateStr = df.format(datems);
		mUserView.setText(user);
		mDateView.setText(dateStr);
		mContentView.loadDataWithBaseURL(null, formatAction + rawText, "text/html", "utf-8", "http://www.geocaching.com");
	}

	/**
	 * Convert the date in the form /Date(1234567890+0100)/ to milliseconds
	 * since epoch, applying the hours of the time zone offset.
	 * 
	 * @param date
	 *            The string needing to be parsed to milliseconds.
	 * @return The date in milliseconds since 1970, or -1 if no time zone
	 *         offset is found.
	 */
	private long getDateMs(String date) {
		boolean isPlus = true;
		int plusMinLoc = date.indexOf('+'); // Plus or minus in time zone
		if (plusMinLoc == -1) {
			plusMinLoc = date.indexOf('-');
			isPlus = false;
		}
		long result = -1;
		if (plusMinLoc != -1) {
			Long ms = Long.parseLong(date.substring(6, plusMinLoc));
			Long timezone = Long.parseLong(date.substring(plusMinLoc + 1, plusMinLoc + 3));
			// To put in milliseconds!
			timezone *= (60 * 60 * 1000L);
			result = isPlus ? (ms + timezone) : (ms - timezone);
		}

		return result;
	}

}

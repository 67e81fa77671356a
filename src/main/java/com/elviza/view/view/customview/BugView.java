/*
 * Shows one trackable bug's name, code and goal, read from a JSON object; name and code go to
 * plain text views, and the goal is rendered as HTML in a web view.
 */
package com.elviza.view.view.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elviza.view.R;

import org.json.JSONObject;

public class BugView extends RelativeLayout {

    private TextView mNameView, mCodeView;
    private WebView mContentView;

    public BugView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_bug, this);
        mNameView = (TextView) findViewById(R.id.bug_name);
        mCodeView = (TextView) findViewById(R.id.bug_code);
        mContentView = (WebView) findViewById(R.id.bug_content);
    }

    /**
     * optString yields an empty string for a missing key, so absent fields show as blank instead
     * of failing; the goal is loaded as UTF-8 HTML with no base URL.
     */
    public void fill(JSONObject bug) {
        String name = bug.optString("name");
        String code = bug.optString("code");
        String goal = bug.optString("goal");
        mNameView.setText(name);
        mCodeView.setText(code);
        mContentView.loadDataWithBaseURL(null, goal, "text/html", "utf-8", "http://www.geocaching.com");
    }

}

package com.elviza.view.view.fragment;

import android.content.Context;
import android.view.View;

import com.elviza.view.R;
import com.elviza.view.view.customview.BugView;

import org.json.JSONObject;

import java.util.LinkedList;

/**
 * Lists the trackables (bugs) of a search result, one BugView per bug, in a scrolling column.
 */
public class BugsFragment extends JsonRowsFragment {

    public BugsFragment() {
        super(R.layout.fragment_bugs, R.id.cl_bugs_list);
    }

    public void setBugs(LinkedList<JSONObject> bugs) {
        setRows(bugs);
    }

    @Override
    protected View newRow(Context context, JSONObject bug) {
        BugView bugView = new BugView(context, null);
        bugView.fill(bug);
        return bugView;
    }
}

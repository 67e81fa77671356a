package com.elviza.view.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elviza.view.R;
import com.elviza.view.view.customview.BugView;

import org.json.JSONObject;

import java.util.LinkedList;

/**
 * Lists the trackables (bugs) of a search result, one BugView per bug, in a scrolling column.
 */
public class BugsFragment extends Fragment {
    private LinkedList<JSONObject> mBugs;
    private LinearLayout mListView;

    public BugsFragment() {
    }

    /**
     * May be called before or after the view exists; a null list shows nothing.
     */
    public void setBugs(LinkedList<JSONObject> bugs) {
        mBugs = bugs;
        fillList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bugs, container, false);
        mListView = (LinearLayout) view.findViewById(R.id.cl_bugs_list);
        fillList();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mListView = null;
    }

    private void fillList() {
        if (mListView == null) {
            return;
        }
        mListView.removeAllViews();
        if (mBugs != null) {
            for (JSONObject bug : mBugs) {
                BugView bugView = new BugView(mListView.getContext(), null);
                bugView.fill(bug);
                mListView.addView(bugView);
            }
        }
    }
}

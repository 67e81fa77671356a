package com.elviza.view.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elviza.view.R;
import com.elviza.view.view.customview.LogView;

import org.json.JSONObject;

import java.util.LinkedList;

/**
 * Lists the logs of a search result, one LogView per log, in a scrolling column.
 */
public class LogsFragment extends Fragment {
    private LinkedList<JSONObject> mLogs;
    private LinearLayout mListView;

    public LogsFragment() {
    }

    /**
     * May be called before or after the view exists; a null list shows nothing.
     */
    public void setLogs(LinkedList<JSONObject> logs) {
        mLogs = logs;
        fillList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_logs, container, false);
        mListView = (LinearLayout) view.findViewById(R.id.cl_logs_list);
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
        if (mLogs != null) {
            for (JSONObject log : mLogs) {
                LogView logView = new LogView(mListView.getContext(), null);
                logView.fill(log);
                mListView.addView(logView);
            }
        }
    }
}

package com.elviza.view.view.fragment;

import android.content.Context;
import android.view.View;

import com.elviza.view.R;
import com.elviza.view.view.customview.LogView;

import org.json.JSONObject;

import java.util.LinkedList;

/**
 * Lists the logs of a search result, one LogView per log, in a scrolling column.
 */
public class LogsFragment extends JsonRowsFragment {

    public LogsFragment() {
        super(R.layout.fragment_logs, R.id.cl_logs_list);
    }

    public void setLogs(LinkedList<JSONObject> logs) {
        setRows(logs);
    }

    @Override
    protected View newRow(Context context, JSONObject log) {
        LogView logView = new LogView(context, null);
        logView.fill(log);
        return logView;
    }
}

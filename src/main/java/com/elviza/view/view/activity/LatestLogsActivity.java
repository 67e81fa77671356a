/*
 * Shows the latest logs for the current cache in a vertical list. onCreate sets up the
 * RecyclerView with an adapter over mLogs and starts a background task. That task fetches up to
 * MAX_LOGS log JSON objects from CloudAPI for the current cache's code, appends them to mLogs, and
 * then tells the adapter to refresh.
 */
package com.elviza.view.view.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.elviza.view.R;
import com.elviza.view.model.Model;
import com.elviza.view.view.customview.LogView;
import com.elviza.view.view.util.DividerItemDecoration;
import com.elviza.view.webservice.CloudAPI;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LatestLogsActivity extends ActionBarActivity {

    private LogsAdapter mAdapter;
    /**
     * Page size sent to the service in each request.
     */
    private static final int MAX_LOGS = 20;
    @InjectView(R.id.list) RecyclerView mRecyclerView;

    /**
     * The download task fills this list and the adapter reads from it by position.
     */
    private List<JSONObject> mLogs = new LinkedList<JSONObject>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_list);

        ButterKnife.inject(this);

        // use a linear layout manager
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        // specify an adapter
        mAdapter = new LogsAdapter();
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addItemDecoration(new DividerItemDecoration(this));

        // The download starts once per onCreate, so every recreation of the activity requests the
        // logs again.
        new DownloadLatestLogsTask().execute();
    }


    /**
     * The holder looks up the LogView once, so binding a row only has to fill it.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public LogView mLogView;

        public MyViewHolder(View v) {
            super(v);
            mLogView = (LogView) v.findViewById(R.id.log_view);
        }
    }

    private class LogsAdapter extends RecyclerView.Adapter<MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The view type passed in is a layout resource id, so it is inflated directly. Passing
            // false lets RecyclerView attach the row itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
            return new MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            holder.mLogView.fill(mLogs.get(position));
        }

        @Override
        public int getItemCount() {
            return mLogs.size();
        }

        /**
         * Every row returns the same layout id as its type, and onCreateViewHolder inflates that
         * id.
         */
        @Override
        public int getItemViewType(int position) {
            return R.layout.listitem_log;
        }
    }

    private class DownloadLatestLogsTask extends AsyncTask<Void, Void, Integer> {

        /**
         * The offset is never advanced, so only the first page is requested.
         */
        private int mOffset = 0;

        /** Filled in the background; handed to mLogs on the UI thread, where the adapter reads it. */
        private final List<JSONObject> mDownloaded = new LinkedList<JSONObject>();

        @Override
        protected Integer doInBackground(Void... voids) {

            JSONObject values = CloudAPI.getLatestLogs(Model.getModel().get_curCache().get_gcCode(), MAX_LOGS, mOffset);
            // -3 stays as the status when the service returns nothing.
            Integer status = -3;

            if (values != null) {
                try {
                    status = values.getInt("status");

                    // status 0 --> read the logs from the result array
                    if (status.intValue() == 0) {
                        JSONArray jsonLogs = values.getJSONArray("result");
                        for (int i=0; i<jsonLogs.length(); i++) {
                            mDownloaded.add(jsonLogs.getJSONObject(i));
                        }
                    }
                } catch (JSONException ex) {
                    // If JSON parsing fails partway, logs already appended stay in the list.
                    Log.w("LatestLogActivity", "Could not download logs: " + ex.getLocalizedMessage());
                }
            }

            return status;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // This runs on the UI thread after the download and refreshes the list whatever the
            // status was.
            mLogs.addAll(mDownloaded);
            mAdapter.notifyDataSetChanged();
        }
    }
}

/*
 * Runs a paged cache search against the cloud webservice off the UI thread and posts the outcome
 * on the event bus. On status 0, doInBackground replaces resolvedCenter with the server's
 * coordinates and builds the result list. onPostExecute then posts the status, that center and the
 * list together.
 */
package com.elviza.view.view.task;

import android.os.AsyncTask;
import android.util.Log;

import com.elviza.view.event.SearchResultEvent;
import com.elviza.view.model.MyLocation;
import com.elviza.view.model.SearchResult;
import com.elviza.view.util.BusProvider;
import com.elviza.view.util.SearchFilter;
import com.elviza.view.webservice.CloudAPI;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * background task to load the search results
 */
public class SearchTask extends AsyncTask<Void, Void, Integer> {

    // async task parameters
    private MyLocation resolvedCenter;
    private String searchTerm;

    private String service;
    private String username;
    private int offset;

    // search result returned from webservice
    private LinkedList<SearchResult> mSearchResults;

    /**
     * side effect free constructor
     */
    public SearchTask(MyLocation resolvedCenter, String searchTerm, String service, String username, int offset) {
        this.resolvedCenter = resolvedCenter;
        this.searchTerm = searchTerm;
        this.service = service;
        this.username = username;
        this.offset = offset;
    }

    /*
     * 0       OK
     * -2      WS Error
     * -3      error while reading the result
     */
    @Override
    protected Integer doInBackground(Void... params) {
        Integer ws_status = 0;

        // Webservice call and result parsing
        try {
            // Without a resolved location the free-text term is sent as the center, and the server
            // returns the coordinates it resolved.
            String centerOfSearch = (resolvedCenter == null) ? searchTerm
                    : resolvedCenter.stringWGS84();

            SearchFilter filter = new SearchFilter();

            // Requests at most 20 results starting at offset, so offset 40 asks for the third
            // page; a new SearchFilter with its default settings is sent each time.
            JSONObject obj = CloudAPI.getCaches(service, centerOfSearch, offset, 20, filter, username);
            ws_status = obj.getInt("status");

            if (ws_status == 0) {
                JSONObject jsonresult = obj.getJSONObject("result");

                // Overwritten so the posted event carries the center the server searched around.
                resolvedCenter = new MyLocation(jsonresult.getDouble("latitude"),
                        jsonresult.getDouble("longitude"));

                JSONArray jsonCaches = jsonresult.getJSONArray("caches");

                // fill result list
                mSearchResults = new LinkedList<SearchResult>();
                for (int i = 0; i < jsonCaches.length(); ++i) {
                    SearchResult sr = SearchResult.loadFromJSON(jsonCaches.getJSONObject(i));
                    // Entries that loadFromJSON returns as null are skipped, so the list can be
                    // shorter than the array.
                    if (sr != null)
                        mSearchResults.add(sr);
                }
            }
        } catch (Exception e) {
            // getMessage can be null, and Log.w throws on a null message.
            Log.w("ResultsActivity", String.valueOf(e.getMessage()));
            e.printStackTrace();

            // If the failure happens inside the loop, the partly filled list and the new center
            // are still posted with -3.
            ws_status = -3;
        }

        return ws_status;
    }

    @Override
    protected void onPostExecute(Integer result) {
        BusProvider.getInstance().post(new SearchResultEvent(result, resolvedCenter, mSearchResults));
    }
}

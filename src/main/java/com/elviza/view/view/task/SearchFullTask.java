/*
 * Fetches one cache's details from the cloud webservice on a background thread and reports the
 * outcome on the event bus. doInBackground calls CloudAPI.getCache and parses the "result" object
 * only when status is 0. onPostExecute then posts the status code together with the parsed result,
 * which stays null for any nonzero status.
 */
package com.elviza.view.view.task;

import android.os.AsyncTask;

import com.elviza.view.event.SearchFullResultEvent;
import com.elviza.view.model.SearchResult;
import com.elviza.view.util.BusProvider;
import com.elviza.view.webservice.CloudAPI;

import org.json.JSONObject;

public class SearchFullTask extends AsyncTask<Void, Void, Integer> {

    // async task parameters
    private String code;
    private boolean bForceFull;

    // search result returned from webservice
    private SearchResult searchResult;

    /**
     * side effect free constructor
     */
    public SearchFullTask(String code, Boolean bForceFull) {
        this.code = code;
        this.bForceFull = bForceFull;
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
            JSONObject obj = CloudAPI.getCache(code, bForceFull);
            ws_status = obj.getInt("status");

            if (ws_status == 0) {
                searchResult = SearchResult.loadFromJSON(obj.getJSONObject("result"));
            }
        } catch (Exception e) {
            // Any exception, including a missing status key or an unparsable result, becomes -3; a
            // failed request already arrives as status -2 from CloudAPI.
            ws_status = -3;
        }

        return ws_status;
    }

    @Override
    protected void onPostExecute(Integer result) {
        BusProvider.getInstance().post(new SearchFullResultEvent(result, searchResult));
    }
}

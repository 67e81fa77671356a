/*
 * Application subclass that, when the process starts, gives the Model singleton the app context,
 * registers default preferences, restores the previously selected cache by its stored id, starts a
 * background refresh of the services list and initializes the location provider. The refresh runs
 * only when the stored timestamp is older than SERVICEPOLLTIME_MS and a network is connected.
 * LoadServicesTask fetches the list through CloudAPI off the main thread. When the status is 0, it
 * stores the JSON list and a new timestamp in preferences, and later launches compare against that
 * timestamp.
 */
package com.elviza.view.view;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;

import com.elviza.view.model.Constants;
import com.elviza.view.model.Model;
import com.elviza.view.util.LocationProvider;
import com.elviza.view.util.Preferences;
import com.elviza.view.webservice.CloudAPI;

import org.json.JSONArray;
import org.json.JSONObject;

public class App extends Application 
{
	@Override
	public void onCreate()
	{
		super.onCreate();
		Model model = Model.getModel();
		// The context is set first, because the next preference read obtains it back through
		// model.get_context().
		model.set_context(this);
		Preferences.registerAllDefaultValues(App.this);
		// Defaults are registered before this read, so the key resolves even on first launch.
		long curCacheId = Preferences.getPreferenceLong(model.get_context(), "current_cache_id");
		// An id of 0 means no cache was stored; any failure while restoring is ignored so that
		// startup continues.
		if (curCacheId != 0) {
			try {
				Model.getModel().set_curCache(curCacheId);
			} catch (Exception e) {}
		}
		tryUpdatingServicesInBackground();
		
		// init location listener
		LocationProvider.initialize(this);
	}

	@Override
	public void onTerminate()
	{
		super.onTerminate();
		Model.getModel().close_db();
	}
	
	public static boolean hasInternetAccess(Context context) {
	    ConnectivityManager connectivityManager = (ConnectivityManager) context
	              .getSystemService(Context.CONNECTIVITY_SERVICE);
	    // All three checks must pass: an active network that is non-null, available and connected.
	    return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable()
	              && connectivityManager.getActiveNetworkInfo().isConnected();
	}

	// try getting the services list if none or outdated (if it's older than 24 hours)
	private void tryUpdatingServicesInBackground()
	{
		long previousUpdate = Preferences.getPreferenceLong(App.this, "timems_sourcelist");
		long currentDate = System.currentTimeMillis();
		// SERVICEPOLLTIME_MS is 24 hours. If no timestamp has been stored, the difference is large
		// and a fetch happens.
		if ((currentDate - previousUpdate) > Constants.SERVICEPOLLTIME_MS && hasInternetAccess(App.this)) new LoadServicesTask().execute();
	}

	// retrieves the services list and stores it in the preferences
	private class LoadServicesTask extends AsyncTask<Void, Void, Integer>
	{
		/**
		 * The list is set in doInBackground and read in onPostExecute only when the result is 0,
		 * which happens only after it was assigned.
		 */
		JSONArray services;
		@Override
		protected void onPreExecute(){}
		@Override
		protected Integer doInBackground(Void... arg0) 
		{
			JSONObject answer;
			Integer status = 0;
			try 
			{
				answer = CloudAPI.getServices();
				status = answer.getInt("status");
				if (status == 0)
				{
					services = answer.getJSONArray("result");
				}
			} catch (Exception e) { status = -3; }
			return status;
		}
		@Override
		protected void onPostExecute(Integer result)
		{
			// The timestamp is updated only on success, so a failed fetch is retried on the next
			// launch.
			if (result==0)
			{
				Preferences.setPreference(App.this, "json_sourcelist", services.toString());
				Preferences.setPreference(App.this, "timems_sourcelist", System.currentTimeMillis());
			}
		}
	}
}

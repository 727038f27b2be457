/*
 * GETs one path of the data API off the main thread; execute(path).get() gives the JSON object
 * answered, or null when it cannot be had.
 */
package com.solrolin.widget;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONObject;

public class RetreiveDataFromSolrolinApi extends AsyncTask<String, Void, JSONObject> {

	private Context context;

	public RetreiveDataFromSolrolinApi(Context context) {
		this.context = context;
	}

	@Override
	protected JSONObject doInBackground(String... path) {
		try {
			return Manager.getJSON(context, path[0]);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}

/*
 * Reads the data API's version off the main thread; execute().get() gives it as text, or null
 * when the API cannot be reached.
 */
package com.solrolin.widget;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

public class RetreiveVersionFromSolrolinApi extends AsyncTask<Void, Void, String> {

	private Context context;

	public RetreiveVersionFromSolrolinApi(Context context, Activity activity) {
		this.context = context;
	}

	@Override
	protected String doInBackground(Void... params) {
		double version = Manager.DownloadManager.getApiVersion(context);
		return version == -1 ? null : Double.toString(version);
	}
}

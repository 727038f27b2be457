/*
 * About screen: the app's name and version.
 */
package com.solrolin.widget;

import android.app.Activity;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the app name and its versionName as plain text in a single padded TextView, built in code
 * rather than from a layout.
 */
public class About extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The name stays empty if the package lookup fails, so the text then ends with the app
		// name and a trailing space.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		TextView about = new TextView(this);
		about.setPadding(32, 32, 32, 32);
		about.setText(getString(R.string.app_name) + " " + version);
		setContentView(about);
	}
}

/*
 * Settings screen for Android above 14: shows PrefsFragment.
 */
package com.solrolin.widget;

import android.app.Activity;
import android.os.Bundle;

public class PrefsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Adds the fragment only on first creation. After a recreate, the framework restores it,
		// and adding again would stack a second PrefsFragment.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().add(android.R.id.content, new PrefsFragment()).commit();
		}
	}
}

/*
 * Lists the nearby medikits and pharmacies that Locate found: shows ListLocation, which reads the
 * jsonMedic extra of this activity's intent.
 */
package com.solrolin.widget;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class UrgenceActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ListLocation()).commit();
		}
	}
}

/*
 * Tutorials entry for old Android: shows TutosTab's category list.
 */
package com.solrolin.widget;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class TutosTabOld extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new TutosTab()).commit();
		}
	}
}

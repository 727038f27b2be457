/*
 * Home screen for Android above 14: a ViewPager over the medikit search (Locate) and the
 * tutorials (TutosTab). The options menu opens the settings screen or About.
 */
package com.solrolin.widget;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		// getActionBar can return null under a theme without an action bar, so the colour is set
		// only when there is one.
		ActionBar bar = getActionBar();
		if (bar != null) {
			bar.setBackgroundDrawable(new ColorDrawable(0xffff5240));
		}

		// List order is page order: Locate is page 0 and TutosTab is page 1, which HomeTest
		// asserts. Keep the order if pages are added.
		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(new Locate());
		fragments.add(new TutosTab());

		ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
		pager.setAdapter(new MyPageAdapter(getSupportFragmentManager(), fragments));

		// The indicator is bound to the pager after the adapter is set, so it draws one circle per
		// adapter page.
		PageIndicator mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(pager);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_activity_actions, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Settings and About consume the tap by returning true. Any other item, such as a system
		// item, gets the superclass's answer.
		boolean retval = true;

		switch (item.getItemId()) {
		case R.id.action_settings:
			startActivity(new Intent(this, PrefsActivity.class));
			break;
		case R.id.action_apropos:
			startActivity(new Intent(this, About.class));
			break;
		default:
			retval = super.onOptionsItemSelected(item);
			break;
		}
		return retval;
	}
}

/*
 * Shows the pages of one tutorial as swipeable fragments. onCreate takes the tutorial id from the
 * starting intent and titles the screen with the tutorial's name. It then loads the pages through
 * getFragments, hands them to the pager adapter and binds a circle indicator to the pager.
 */
package com.solrolin.widget;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.List;

public class PagesActivity extends FragmentActivity {

	MyPageAdapter pageAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pages);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			ActionBar actionBar = getActionBar();
			// getActionBar can return null, for instance with a theme that has no action bar.
			if (actionBar != null) {
				actionBar.setBackgroundDrawable(
						new ColorDrawable(Color.parseColor("#FF5240")));
			}
		}

		// We get the intent that started this activity
		Intent parentIntent = getIntent();

		// Pour récupérer le nom du tuto et l'afficher sur l'autre page
		TutoDAO BDDTuto = new TutoDAO(this.getApplicationContext());

		TextView Title = (TextView) findViewById(R.id.TitleTextView);
		// Retreiving of the content (check if the ID exist) 
		try { // id required to call getTutosNameById
			// Display the name of the current tutorial
			Title.setText(BDDTuto.getTutosNameById(
					parentIntent.getLongExtra(TutosActivity.EXTRA_TUTO_ID, -1)));
		} catch(IllegalArgumentException iae) { // If id not found
			// The pages are still loaded below even when the title lookup fails.
			Title.setText("Erreur");
		}

		List<Fragment> fragments = getFragments(parentIntent.getLongExtra(TutosActivity.EXTRA_TUTO_ID, -1));

		pageAdapter = new MyPageAdapter(getSupportFragmentManager(), fragments);
		ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
		pager.setAdapter(pageAdapter);

		// Bound after setAdapter so the indicator can read the pager's pages.
		PageIndicator mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(pager);
	}

	private List<Fragment> getFragments(Long idTuto) {
		PageDAO pDAO = new PageDAO(getApplicationContext());
		// The id goes from long to int through its decimal text: 7L becomes "7" and then 7, while
		// an id beyond int range throws NumberFormatException. The pages come back ordered by page
		// number.
		List<Page> pList = pDAO.getPagesFromTuto(Integer.valueOf(Long.toString(idTuto.longValue())));
		List<Fragment> fList = new ArrayList<Fragment>();

		for(int i = 0; i < pList.size(); i++) {
			Page p = pList.get(i);
			fList.add(MyFragment.newInstance(p.get_img(), p.get_content(), p.get_img_path()));
		}
		return fList;
	}
}

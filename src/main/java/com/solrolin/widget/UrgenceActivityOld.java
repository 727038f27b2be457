/*
 * Shows a list of nearby medical places built from JSON passed in the jsonMedic extra. Each entry
 * of the JSON's medikit array becomes a TutoNode added to a TutoAdapter. Entries of type pharmacy
 * get a pharmacy icon and all others a default icon, while the phone and map icons are shared by
 * every row. The options menu opens the settings screen or the about screen.
 */
package com.solrolin.widget;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity qui permet de lister les medic les plus proches de la
 * personne
 */
public class UrgenceActivityOld extends FragmentActivity {
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homeold);		
		Intent myIntent = getIntent(); // gets the previously created intent
		String jsonMedicString = myIntent.getStringExtra("jsonMedic");

		JSONObject jsonMedic;
		try {
			// Malformed JSON, or a missing medikit array, throws JSONException and skips
			// everything down to the catch, so no adapter is set.
			jsonMedic = new JSONObject(jsonMedicString);
			JSONArray medikitList = jsonMedic.getJSONArray("medikit");
			ListView tutoList = (ListView) this
					.findViewById(R.id.tuto_list);
			TutoAdapter adapter = new TutoAdapter(this.getBaseContext());
			// These drawables are loaded once and reused for every row.
			Drawable img = getResources().getDrawable(R.drawable.phone);
			Drawable ini = getResources().getDrawable(R.drawable.map);
			Drawable pharmacy = getResources().getDrawable(R.drawable.pharmacy);
			Drawable defaut = getResources().getDrawable(R.drawable.medikit_button);
			TutoNode testmodel ;
			for(int i =0;i< medikitList.length();i++)
			{
				// Each entry must carry name, phone, long, lat, type and distance. getString
				// throws on any missing key, which leaves the loop before setAdapter runs and so
				// leaves the list empty.
				if(medikitList.getJSONObject(i).getString("type").equals("pharmacy"))
				{
					testmodel = new TutoNode(pharmacy,img,ini,
						medikitList.getJSONObject(i).getString("name"),medikitList.getJSONObject(i).getString("phone"),medikitList.getJSONObject(i).getString("long"),medikitList.getJSONObject(i).getString("lat"),medikitList.getJSONObject(i).getString("type"),medikitList.getJSONObject(i).getString("distance"));					
				}else{
					testmodel = new TutoNode(defaut,img,ini,
							medikitList.getJSONObject(i).getString("name"),medikitList.getJSONObject(i).getString("phone"),medikitList.getJSONObject(i).getString("long"),medikitList.getJSONObject(i).getString("lat"),medikitList.getJSONObject(i).getString("type"),medikitList.getJSONObject(i).getString("distance"));					
				}				
				adapter.addItem(testmodel);
				
			}
			tutoList.setAdapter(adapter);
			tutoList.setClickable(true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_activity_actions, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isSelected = true;

		switch (item.getItemId()) {
		case R.id.action_settings:
			Intent intent = new Intent(this, PreferenceActivityOldVersions.class);
			startActivity(intent);
			break;
		case R.id.action_apropos:
			Intent intent2 = new Intent(this, About.class);
			startActivity(intent2);
			break;
		default:
			// Items not handled above go to the superclass, and its result is returned.
			isSelected = super.onOptionsItemSelected(item);
			break;
		}

		return isSelected;
	}

}

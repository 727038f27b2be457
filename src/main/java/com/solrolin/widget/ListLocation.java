/*
 * Fills a list of nearby medical locations from JSON handed over by the hosting activity. The
 * "jsonMedic" text is parsed, each entry of its "medikit" array becomes a TutoNode added to a
 * TutoAdapter, and that adapter is set on the tuto_list view. All work happens once, while the
 * view is created.
 */
package com.solrolin.widget;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListLocation extends Fragment {
	public ListLocation(){

    }
    @SuppressWarnings("deprecation")
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
             // Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.listlocation, container, false);
		// The text comes from the activity's launch intent, under the same key Locate uses when it
		// starts UrgenceActivity.
		Intent myIntent = getActivity().getIntent();
		String jsonMedicString = myIntent.getStringExtra("jsonMedic");
		try {
			JSONObject jsonMedic = new JSONObject(jsonMedicString);
			JSONArray medikitList = jsonMedic.getJSONArray("medikit");
			int size = medikitList.length();
			ListView tutoList = (ListView) rootView.findViewById(R.id.tuto_list);
			TutoAdapter adapter = new TutoAdapter(getActivity());
			
			// The phone and map icons are shared by all rows; only the first icon changes with the
			// entry's type.
			Drawable img = getResources().getDrawable(R.drawable.phone);
			Drawable ini = getResources().getDrawable(R.drawable.map);
			Drawable pharmacy = getResources().getDrawable(R.drawable.pharmacy);
			Drawable defaut = getResources().getDrawable(R.drawable.medikit_button);
			
			for (int i = 0; i < size; i++) {
				TutoNode node;
				// Only a type of exactly "pharmacy" (case-sensitive) gets the pharmacy icon, and
				// any other type gets medikit_button. Each entry needs name, phone, long, lat,
				// type and distance, or getString throws, jumping past setAdapter so no row is
				// shown at all.
				if(medikitList.getJSONObject(i).getString("type").equals("pharmacy")){
					node = new TutoNode(pharmacy, img, ini,medikitList.getJSONObject(i).getString("name"),medikitList.getJSONObject(i).getString("phone"),medikitList.getJSONObject(i).getString("long"),medikitList.getJSONObject(i).getString("lat"),medikitList.getJSONObject(i).getString("type"),medikitList.getJSONObject(i).getString("distance") );
				}
				else{
					node = new TutoNode(defaut, img, ini,medikitList.getJSONObject(i).getString("name"),medikitList.getJSONObject(i).getString("phone"),medikitList.getJSONObject(i).getString("long"),medikitList.getJSONObject(i).getString("lat"),medikitList.getJSONObject(i).getString("type"),medikitList.getJSONObject(i).getString("distance") );
				}
				adapter.addItem(node);
			}
			
			tutoList.setAdapter(adapter);
			tutoList.setClickable(true);
            
		} 
		catch (JSONException e) {
			// The error is only logged; the inflated layout is still returned.
			e.printStackTrace();
		}
		return rootView;
    }

}

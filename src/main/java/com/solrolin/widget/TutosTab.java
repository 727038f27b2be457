/*
 * Fragment tab that lists the categories from CategoryDAO with their name and image, then opens
 * TutosActivity for the tapped category. Binding goes by column index, following the category
 * table's layout: the name is at 1, the image path at 4 and the image blob at 5.
 */
package com.solrolin.widget;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public class TutosTab extends Fragment {

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    // Inflate the layout for this fragment
	    View rootView = inflater.inflate(R.layout.activity_categories, container, false);

		CategoryDAO cat = new CategoryDAO(rootView.getContext());
		
		// These names must match cursor columns, and their order pairs them with the view ids
		// below.
		String[] from = {"img", "name"};
		
		ListView listCategory = (ListView)rootView.findViewById(R.id.ListCategory);
		SimpleCursorAdapter adap = new SimpleCursorAdapter(rootView.getContext(), R.layout.list_solrolin, cat.getAllcategories(), from, new int[] {R.id.solrolinImg, R.id.listSolrolinName}, 0);

		SimpleCursorAdapter.ViewBinder viewBinder = new SimpleCursorAdapter.ViewBinder(){

			@Override
			public boolean setViewValue(View view, Cursor cursor,
					int columnIndex) {

				// Colonne du nom
				if(columnIndex == CategoryDAO.NUM_COL_NAME)
				{
					TextView solrolinTxt = (TextView)view.findViewById(R.id.listSolrolinName);
					solrolinTxt.setText(cursor.getString(columnIndex));
				}
				
				// Colonne de l'image (le chemin de l'image est en colonne 4)
				if(columnIndex == CategoryDAO.NUM_COL_IMG)
				{
					ImageView solrolinImg = (ImageView)view.findViewById(R.id.solrolinImg);
					
					byte[] data = cursor.getBlob(columnIndex);
					if(data != null)
					{
						solrolinImg.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
					}
					else
					{
						// Without a blob, a path such as "heart.png" is turned into the drawable
						// name "heart" and looked up in the app's resources.
						if(cursor.getString(CategoryDAO.NUM_COL_IMG_PATH) != null)
						{
							// A partir du nom de l'image, on recherche la ressource
							String mDrawableName = cursor.getString(CategoryDAO.NUM_COL_IMG_PATH).replace(".png", "");
							int resID = getActivity().getResources().getIdentifier(mDrawableName, "drawable", getActivity().getPackageName());
							Drawable drawable = resID == 0 ? null : getResources().getDrawable(resID );
							solrolinImg.setImageDrawable(drawable);
						}

					}
				}
				
				// True for every column means the adapter never applies its own binding, even for
				// columns not handled above.
				return true;
			}
			
		};
		
		
		adap.setViewBinder(viewBinder);
		listCategory.setAdapter(adap);
		
		listCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {	
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
				Intent intent = new Intent(getActivity(), TutosActivity.class);
				// The adapter's row id is the category _id, and TutosActivity reads it under this
				// key to filter its tutorials.
				intent.putExtra("EXTRA_CATEGORY_ID", id);
				startActivity(intent);
			}
		});
		
	    return rootView;
	}

}

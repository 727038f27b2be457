/*
 * Lists the tutorials of one category, whose id arrives in the EXTRA_CATEGORY_ID extra, and shows
 * each row's name and image. A TutoDAO cursor feeds a SimpleCursorAdapter whose custom binder
 * decodes the stored image blob. When a row has no blob, the binder loads the bundled drawable
 * named by img_path instead. Tapping a row opens PagesActivity with that tutorial's id.
 */
package com.solrolin.widget;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

public class TutosActivity extends Activity {

	/**
	 * Extra key under which the chosen tutorial's _id is passed to PagesActivity.
	 */
	public static String EXTRA_TUTO_ID = "EXTRA_TUTO_ID";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutos);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){			
			ActionBar bar = getActionBar();
			if(bar!=null){
				bar.setBackgroundDrawable(new ColorDrawable(0xFFFF5240));
			}
		}
		
		Intent prevIntent = getIntent();
		TutoDAO tuto = new TutoDAO(this.getApplicationContext());
		
		String[] from = {TutoDAO.COL_IMG, TutoDAO.COL_NAME};
		
		ListView listCategory = (ListView)findViewById(R.id.tutosListView);
		// A missing category extra defaults to -1. The binder compares columns against TutoDAO's
		// NUM_COL_* indexes because this cursor selects every column.
		SimpleCursorAdapter adap = new SimpleCursorAdapter(this, R.layout.list_solrolin, tuto.getTutosByCategoryId(prevIntent.getLongExtra("EXTRA_CATEGORY_ID", -1)), from, new int[] {R.id.solrolinImg, R.id.listSolrolinName}, 0);

		SimpleCursorAdapter.ViewBinder viewBinder = new SimpleCursorAdapter.ViewBinder(){

			@Override
			public boolean setViewValue(View view, Cursor cursor,
					int columnIndex) {

				// Returning true for every column below stops the adapter's default binding, so
				// only these two cases draw anything.
				if(columnIndex == TutoDAO.NUM_COL_NAME)
				{
					TextView solrolinTxt = (TextView)view.findViewById(R.id.listSolrolinName);
					solrolinTxt.setText(cursor.getString(columnIndex));
				}
				
				if(columnIndex == TutoDAO.NUM_COL_IMG)
				{
					ImageView solrolinImg = (ImageView)view.findViewById(R.id.solrolinImg);
					
					byte[] data = cursor.getBlob(columnIndex);
					Bitmap bitmap = null;
					// A stored blob means the image was downloaded at insert time; without one,
					// the image is a bundled resource, or there is none when its download failed.
					if(data != null)
					{
						bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);    
					}
					else
					{
						Drawable drawable = null;
						if(cursor.getString(TutoDAO.NUM_COL_IMG_PATH) != null)
						{
							// A partir du nom de l'image, on recherche la ressource
							String mDrawableName = cursor.getString(TutoDAO.NUM_COL_IMG_PATH).replace(".png", "");
							int resID = getResources().getIdentifier(mDrawableName , "drawable", getPackageName());
							drawable = resID == 0 ? null : getResources().getDrawable(resID );
						}
						
						bitmap = drawable == null ? null : drawableToBitmap(drawable); 

					}
					
					// When no bitmap could be made, the ImageView is left as it was.
					if(bitmap != null)
						solrolinImg.setImageBitmap(bitmap);
				}
				
				return true;
			}
			
		};
		
		
		adap.setViewBinder(viewBinder);
		listCategory.setAdapter(adap);
		
		listCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {	
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
				Intent intent = new Intent(TutosActivity.this, PagesActivity.class);
				// SimpleCursorAdapter reports each row's _id as id, so this is the tutorial's
				// database id.
				intent.putExtra(EXTRA_TUTO_ID , id );
				startActivity(intent);
			}
		});
		
	}
	
	// Fonction qui permet de convertir une Drawable en Bitmap
	public static Bitmap drawableToBitmap(Drawable drawable) {
	    Bitmap bitmap = null;

	    // A BitmapDrawable already wraps a bitmap, which is returned as is. Any other drawable is
	    // drawn onto a new ARGB_8888 bitmap of its intrinsic size, so a 48x48 shape yields a 48x48
	    // bitmap.
	    if (drawable instanceof BitmapDrawable) {
	        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
	        return bitmapDrawable.getBitmap();
	    }

	    bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(bitmap);
	    // A drawable paints only inside its bounds, so they are set to cover the whole canvas.
	    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
	    drawable.draw(canvas);
	    return bitmap;
	}

}

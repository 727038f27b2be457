package com.solrolin.widget;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class PageDAO {

	// Data Members
	private ArrayList<Page> _results = null;
	private Cursor _pagesCursor;
	private SQLiteDatabase _bdd;
	private SolrolinDB _solrolin;
	private Context _context;

	// Static Members
	public static final String DATABASE_NAME = "SolrolinDB";
	public static final int DATABASE_VERSION = 1;
	public static final String TABLE_NAME = "pages";

	public static final String COL_ID = "_id";
	public static final String COL_ID_TUTOS = "id_tutos";
	public static final String COL_NUMERO_PAGE = "numero_page";
	public static final String COL_CONTENT = "content";
	public static final String COL_IMG_PATH = "img_path";
	public static final String COL_IMG = "img";

	public static final int NUM_COL_ID = 0;
	public static final int NUM_COL_ID_TUTOS = 1;
	public static final int NUM_COL_NUMERO_PAGE = 2;
	public static final int NUM_COL_CONTENT = 3;
	public static final int NUM_COL_IMG_PATH = 4;
	public static final int NUM_COL_IMG = 5;


	// Constructor
	public PageDAO(Context context) {
		// On créé la BDD et sa table
		_context = context;
		_solrolin = new SolrolinDB(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public void openDB(){
		//on ouvre la BDD en écriture
		_bdd = _solrolin.getWritableDatabase();
	}

	public void closeDB(){
		//on ferme l'accès à la BDD
		_bdd.close();
	}

	public ArrayList<Page> getPagesFromTuto(int id_tuto) {

		//Open the DB
		openDB();

		//Create a new list of pages
		ArrayList<Page> pages = new ArrayList<Page>();

		//Run a query in the DB
		_pagesCursor = _bdd.query(TABLE_NAME, new String [] {}, 
				COL_ID_TUTOS + " = " + id_tuto, null, null, null, COL_NUMERO_PAGE);

		//On se place sur le premier élément
		_pagesCursor.moveToFirst();
		//Populate the list
		for(int i = 0; i < _pagesCursor.getCount(); i++){

			byte[] byteArr = _pagesCursor.getBlob(NUM_COL_IMG);
			pages.add(new Page(	_pagesCursor.getInt(NUM_COL_ID), 
					_pagesCursor.getInt(NUM_COL_ID_TUTOS),
					_pagesCursor.getInt(NUM_COL_NUMERO_PAGE),
					_pagesCursor.getString(NUM_COL_CONTENT),
					_pagesCursor.getString(NUM_COL_IMG_PATH),
					byteArr)
					);
			_pagesCursor.moveToNext();
		}
		_pagesCursor.close();
		closeDB();

		//retourne les pages du tuto, triées par numéro
		return pages;

	}

	public int clearDB() {
		return _bdd.delete(TABLE_NAME, null, null);
	}

	public long insertPage(Page page){
		//Open the DB
		openDB();
		ContentValues values = new ContentValues();
		values.put(COL_ID,page.get_id());
		values.put(COL_ID_TUTOS,page.get_id_tutos());
		values.put(COL_NUMERO_PAGE, page.get_numero_page());
		values.put(COL_CONTENT, page.get_content());
		values.put(COL_IMG_PATH, page.get_img_path());

		String link = Manager.getSetting(_context, "pages_media_url", R.string.pages_media_url);
		String name = page.get_img_path();
		
		// Removing of the extension of the image name
		String mDrawableName = page.get_img_path().replace(".png","");
		
		int resID = _context.getResources().getIdentifier(mDrawableName , "drawable", _context.getPackageName());
		if(resID == 0) {
			link += name;
			HttpURLConnection connection = null;
			try {
				URL url = new URL(link);
				connection = (HttpURLConnection) url.openConnection();
				connection.setDoInput(true);
				connection.connect();
				InputStream input = connection.getInputStream();
				Bitmap bitmap = BitmapFactory.decodeStream(input);
				if(bitmap != null) {
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
					byte[] byteArray = stream.toByteArray();
					values.put(COL_IMG, byteArray);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// releases the connection and its stream, whatever the outcome
				if (connection != null) {
					connection.disconnect();
				}
			}
		} else {
			byte[] byteArr = null;
			values.put(COL_IMG, byteArr); //On envoie byteArr si l'image est dans les drawable
		}
		_bdd.insert(TABLE_NAME, null, values);
		//on ferme l'accès à la BDD
		closeDB();
		return 0;

	}

}

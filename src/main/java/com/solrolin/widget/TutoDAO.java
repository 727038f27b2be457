/*
 * Stores tutorial rows in the "tutos" table of the SolrolinDB SQLite database and hands them back as
 * cursors ordered by norder. The constructor opens a writable database and then runs update(), so
 * a new instance already holds a cursor over every row. Later queries replace that same shared
 * cursor field, which get_tutosCursor returns. Inserting a tutorial also resolves its image: a
 * bundled drawable with the same name is preferred, and otherwise the PNG is fetched over HTTP and
 * stored as a blob.
 */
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

/**
 * Classe pour la gestion de la base de donnée SQLite
 *
 */
public class TutoDAO {

	public static final String TABLE_NAME = "tutos";

	/**
	 * Each column name is paired with its zero-based position. TutosActivity reads cursors by
	 * these indexes, so they must follow the table's column order.
	 */
	public static final String COL_ID = "_id";
	public static final int NUM_COL_ID = 0;

	public static final String COL_NAME = "name";
	public static final int NUM_COL_NAME = 1;

	public static final String COL_VERSION = "version";
	public static final int NUM_COL_VERSION = 2;
	
	public static final String COL_NORDER = "norder";
	public static final int NUM_COL_ORDER = 3;
	
	public static final String COL_PAGES = "pages";
	public static final int NUM_COL_PAGES = 4;

	public static final String COL_ID_CAT  = "id_cat";
	public static final int NUM_COL_ID_CAT = 5;
	
	public static final String COL_IMG_PATH  = "img_path";
	public static final int NUM_COL_IMG_PATH = 6;
	
	public static final String COL_IMG = "img";
	public static final int NUM_COL_IMG = 7;
	
	private ArrayList<Tuto> _results = null;

	public static final String DATABASE_NAME = "SolrolinDB";
	public static final int DATABASE_VERSION = 1;

	private SQLiteDatabase _bdd;

	private SolrolinDB _solrolin;
	
	/**
	 * Holds the most recent query result. update sets it; getTutosByCategoryId and
	 * getTutosNameById close it and put theirs in its place, so get_tutosCursor returns whichever
	 * of them ran last.
	 */
	private Cursor _tutosCursor;
	
	private Context _context;

	public TutoDAO(Context context) {
		this._context = context;
		_solrolin = new SolrolinDB(context, DATABASE_NAME, null, DATABASE_VERSION);

		openDB();
		update();
	}

	public void openDB() {
		_bdd = _solrolin.getWritableDatabase();
	}

	public void closeDB() {
		_bdd.close();
	}

	public void update() {
		// An empty column array selects every column, so the cursor's indexes line up with the
		// NUM_COL_* constants.
		this._tutosCursor = _bdd.query(TABLE_NAME, new String[] {}, null, null,
				null, null, COL_NORDER);
	}

	public int clearDB() {
		return _bdd.delete(TABLE_NAME, null, null);
	}

	/**
	 * Insertion d'un tuto dans la base de donnee
	 */
	public long insertTuto(Tuto tuto) {
		ContentValues values = new ContentValues();
		
		values.put(COL_ID, tuto.get_id());
		values.put(COL_NAME, tuto.get_name());
		values.put(COL_VERSION, tuto.get_version());
		values.put(COL_NORDER, tuto.get_norder());
		values.put(COL_PAGES, tuto.get_pages());
		values.put(COL_ID_CAT, tuto.get_id_cat());
		values.put(COL_IMG_PATH, tuto.get_img_path());
		
		String dlPath = Manager.getSetting(_context, "media_url", R.string.media_url);
		
		String path = tuto.get_img_path();
		// Stripping the extension turns a stored path such as "heart.png" into the resource name
		// "heart".
		String mDrawableName = tuto.get_img_path().replace(".png", "");			// A partir du nom de l'image, on recherche la ressource
		int resID = _context.getResources().getIdentifier(mDrawableName , "drawable", _context.getPackageName());	// Si on ne trouve pas, on download
		// getIdentifier returns 0 when no drawable matches. Only in that case is the stored path
		// appended to the base URL and the image downloaded.
		if(resID == 0)
		{
			dlPath += path;
			
			HttpURLConnection connection = null;
			try {
				URL url = new URL(dlPath);
				connection = (HttpURLConnection) url.openConnection();
	            connection.setDoInput(true);
	            connection.connect();
	            InputStream input = connection.getInputStream();
	            Bitmap bitmap = BitmapFactory.decodeStream(input);
	            // decodeStream yields null for data that is not an image, and the img column is
	            // then left out of the row.
	            if(bitmap != null)
	            {	
	            	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	            	bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
	            	byte[] byteArray = baos.toByteArray();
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
		}
		else
		{
			// A bundled drawable exists, so no blob is stored and readers fall back to the
			// img_path resource.
			values.put(COL_IMG, (byte[]) null);
		}
		
		// Returns the new row id, or -1 if SQLite rejects the insert.
		return _bdd.insert(TABLE_NAME, null, values);
	}

	/**
	 * Renvoi le nom du tuto par son id
	 */
	public String getTutosNameById(long id) {
		if (id == -1) {
			throw new IllegalArgumentException("income id is -1");
		}
		this._tutosCursor.close();
		this._tutosCursor = _bdd.query(TABLE_NAME, new String[] { COL_NAME },
				COL_ID + " = " + id, null, null, null, null);
		// The projection holds only the name, so index 0 (NUM_COL_ID) reads the name column.
		if (!this._tutosCursor.moveToFirst()) {
			throw new IllegalArgumentException("no tuto of id " + id);
		}
		return this._tutosCursor.getString(NUM_COL_ID);
	}
	
	public Cursor getTutosByCategoryId(long id)
	{
		this._tutosCursor.close();
		this._tutosCursor = _bdd.query(TABLE_NAME, new String[] {}, COL_ID_CAT+ " = " + id, null, null, null, COL_NORDER);
        
        return this._tutosCursor;
	}
	
	public Cursor get_tutosCursor(){
		return _tutosCursor;
	}
	
}

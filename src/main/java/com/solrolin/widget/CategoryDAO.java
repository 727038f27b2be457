/*
 * Reads and writes rows of the "categories" table in the SolrolinDB database. insertCategory opens
 * the database, writes one row and closes it again. getAllcategories opens the database and
 * returns a cursor sorted by norder; the database stays open so the cursor remains readable, and
 * the caller must later call closeDB. For each inserted category, the image BLOB is filled only
 * when the image is not bundled as a drawable. In that case the PNG is downloaded from the base URL
 * of the media_url setting.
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

public class CategoryDAO {

	/**
	 * Base de données et nom de la table
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "SolrolinDB";
	private static final String TABLE_NAME = "categories";
	
	/**
	 * colonnes de la base
	 */
	public static final String COL_ID = "_id";
	/**
	 * Positions follow the column order in SolrolinDB's categories table (_id, name, version, norder,
	 * img_path, img). The queries below pass an empty column array, which selects every column, so
	 * these indexes match cursor positions.
	 */
	public static final int NUM_COL_ID = 0;
	public static final String COL_NAME = "name";
	public static final int NUM_COL_NAME = 1;
	public static final String COL_VERSION = "version";
	public static final int NUM_COL_VERSION = 2;
	public static final String COL_NORDER = "norder";
	public static final int NUM_COL_ORDER = 3;
	public static final String COL_IMG_PATH = "img_path";
	public static final int NUM_COL_IMG_PATH = 4;
	public static final String COL_IMG = "img";
	public static final int NUM_COL_IMG = 5;
	
	/**
	 * Variables base de données
	 */
    private SQLiteDatabase _bdd;
    private SolrolinDB _solrolin;
    
    /**
     * Variable contient base SQL
     */
    private Cursor _categoriesCursor;
    private ArrayList<Category> _results = null;
    
    private Context _context;
	/**
	 * Constucteur CategoriesDAO
	 * @param context
	 */
	public CategoryDAO(Context context) {
		this._context = context;
		// Uses the same database name and version as SolrolinDB, so the tables here are the ones
		// created by SolrolinDB.onCreate.
		this._solrolin = new SolrolinDB(context, DATABASE_NAME, null, DATABASE_VERSION);
	}	
	
	/**
	 * Ouvrir la base de donnée
	 */
	public void openDB() {

		//on ouvre la base de données en écriture
		_bdd = _solrolin.getWritableDatabase();
	}
	
	/**
	 * fermer la base de donnée
	 */
    public void closeDB() {
    	
        // Requires a prior openDB (or insertCategory/getAllcategories); otherwise _bdd is still
        // null.
        _bdd.close();
    }
    
    /**
     * initialiser suite demande d'insertion
     * @return _results;
     */
    public ArrayList<Category> getCategories() {
        return _results;
    }
    
    /**
     * Mettre a jour la base des categories
     */
    public void update(){
        // Keeps a cursor over all rows ordered by norder in _categoriesCursor without returning
        // it; the database must already be open.
        this._categoriesCursor = _bdd.query(TABLE_NAME, new String[] {}, null, null, null, null, COL_NORDER);
    }
	
	/**
	 * vider les donnees de la table
	 */
	public int clearDB(){
		
        // A null where clause deletes every row; the return value is the number of rows removed.
        return _bdd.delete(TABLE_NAME, null, null);
	}	
    
    /**
     * insert a category; its image is downloaded when no bundled drawable matches
     * @param category
     * @return 0
     */
    public long insertCategory(Category category) {
    	
    	// Opens and, at the end, closes the database itself, so callers do not need to open it.
    	this.openDB();
        ContentValues value = new ContentValues();
        value.put(COL_ID, category.get_id());
        value.put(COL_NAME, category.get_name());
        value.put(COL_VERSION, category.get_version());
        value.put(COL_NORDER, category.get_norder());
        value.put(COL_IMG_PATH, category.get_img_path());

        String link = Manager.getSetting(_context, "media_url", R.string.media_url);
        String name = category.get_img_path();
        // For example, "heart.png" becomes "heart". getIdentifier returns 0 when the app has no
        // drawable of that name.
        String mDrawableName = category.get_img_path().replace(".png", "");
        int resID = _context.getResources().getIdentifier(mDrawableName , "drawable", _context.getPackageName());
        if(resID == 0){
        	// The raw file name is appended to the base URL unchanged.
        	link += name;       
        	//récuper l'image du tuto grâce a son lien
    		HttpURLConnection connection = null;
    		try {
    			URL url = new URL(link);		
    			connection = (HttpURLConnection) url .openConnection();			
    			connection.setDoInput(true);
    			connection.connect();

    				 InputStream input = connection.getInputStream();

    				 // decodeStream gives null when the response is not a decodable image. The row
    				 // is then inserted with no img value.
    				 Bitmap bm = BitmapFactory.decodeStream(input);
    				 
    				 if (bm != null) {
    					 ByteArrayOutputStream stream = new ByteArrayOutputStream();
    					 // Re-encodes the image as PNG at quality 100 so it can be stored as a
    					 // byte array in the BLOB column.
    					 bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
    					 byte[] byteArray = stream.toByteArray();
    					 
    					 value.put(COL_IMG, byteArray);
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
        	// A bundled drawable exists, so img is stored as NULL and the image is taken from
        	// resources instead.
        	byte[] byteArray = null;
        	value.put(COL_IMG, byteArray);
        }
		
        _bdd.insert(TABLE_NAME, null, value);
        this.closeDB();
        // Returns 0 whatever insert produced, so the result says nothing about success.
        return 0L;
        
    }	
	
    /**
     * current categories cursor
     * @return
     */
    public Cursor getAllcategories() {
    	// The database is left open because the returned cursor reads from it.
    	this.openDB();
        Cursor c = _bdd.query(TABLE_NAME, new String[] {}, null, null, null, null, COL_NORDER);
        this._categoriesCursor = c;
        return c;
    }
	
}

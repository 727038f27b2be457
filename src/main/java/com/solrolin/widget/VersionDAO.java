/*
 * Reads and writes the local data version kept in the version table of the same SolrolinDB database
 * that TutoDAO uses. The constructor opens the database for writing straight away.
 */
package com.solrolin.widget;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class VersionDAO {

		
		private static final String TABLE_NAME = "version";
		 
	    public static final String COL_ID = "_id";
	    public static final int NUM_COL_ID = 0;
	    
	    public static final String COL_VERSION = "version";
	    public static final int NUM_COL_VERSION = 1;
	    
	    
	    private static final String DATABASE_NAME = "SolrolinDB";
	    private static final int DATABASE_VERSION = 1;
	 
	    private SQLiteDatabase _bdd;
	 
	    private SolrolinDB _solrolin;
	    
	    public VersionDAO(Context context){
	        _solrolin = new SolrolinDB(context, DATABASE_NAME, null, DATABASE_VERSION);
	        openDB();
	    }
	    
	    public void openDB(){
	        _bdd = _solrolin.getWritableDatabase();
	    }
	 
	    public void closeDB(){
	        _bdd.close();
	    }
		
		 public int clearDB() {
			 return _bdd.delete(TABLE_NAME, null, null);
		}
		 
		/**
		 * Renvoi de la version local
		 */
		public double getLocalVersion(){
			 // Only the first row counts. With all columns selected, index 1 holds the version.
			 Cursor cursor = _bdd.query(TABLE_NAME, new String[] {}, null, null, null, null, null);
			 cursor.moveToFirst();
			 double version = cursor.getDouble(NUM_COL_VERSION);
			 cursor.close();
			 return version;
		}
		
		 
		/**
		 * Mise a jour de la version
		 */
		public long updateVersion(double version) {
			ContentValues dataToInsert = new ContentValues();
			dataToInsert.put(COL_VERSION, version);			
		    //Mise à jour de l'enregistrement suivant la condition suivante
		    String where = COL_ID+"=?"; //=> _id=?
		    //définition d'un tableau comportant les valeurs à associer aux paramètres de la condition
		    String[] whereArgs = {"1"}; //=> _id=1

		    //Mise à jour de la Base de données
		    _bdd.update(TABLE_NAME, dataToInsert, where, whereArgs);			
			// Returns 0 in every case.
			return 0;
		}
}

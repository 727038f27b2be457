/*
 * Creates and opens the "SolrolinDB" SQLite database. On first creation it builds the version,
 * categories, tutos and pages tables and seeds the version table with a single row holding 0. The
 * file name and version come from the constructor arguments, not from the constants declared here.
 * onUpgrade does nothing, so raising the version number leaves existing tables and data as they
 * are.
 */
package com.solrolin.widget;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SolrolinDB extends SQLiteOpenHelper {

	/**
	 * Base de données et nom de la table
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "SolrolinDB";
	
	/**
	 * nom tables de la base
	 */
	private static final String TAB_CATEGORIES = "categories";
	private static final String TAB_TUTOS = "tutos";
	private static final String TAB_PAGES = "pages";
	private static final String TAB_VERSION = "version";
	
	/**
	 * colonnes de la base
	 */
	private static final String COL_ID = "_id";
	private static final String COL_NAME = "name";
	private static final String COL_VERSION = "version";
	private static final String COL_NORDER = "norder";
	private static final String COL_PAGES = "pages";
	private static final String COL_ID_CAT = "id_cat";
	private static final String COL_ID_TUTOS = "id_tutos";
	private static final String COL_IMG_PATH = "img_path";
	private static final String COL_IMG = "img";
	private static final String COL_NUMERO_PAGE = "numero_page";
	private static final String COL_CONTENT = "content";	
	
	/**
	 * Variables de requetes
	 */
	private static final String CREATE_VERSION_TAB = "CREATE TABLE IF NOT EXISTS version(_id INTEGER PRIMARY KEY AUTOINCREMENT,version FLOAT NOT NULL)";
	
	/**
	 * A fresh database therefore records version 0. That is the local value AlarmReceiver's check
	 * treats as a first start when the API reports -1.
	 */
	private static final String INIT_VERSION_TAB = "INSERT INTO version(version)VALUES(0)";
	
	/**
	 * _id has no AUTOINCREMENT and is supplied by the caller, as CategoryDAO does. img is
	 * nullable, which lets categories with a bundled drawable store no image.
	 */
	private static final String CREATE_CATEGORIES_TAB = "CREATE TABLE IF NOT EXISTS categories(_id INTEGER PRIMARY KEY,name TEXT NOT NULL,version INTEGER NOT NULL,norder INTEGER NOT NULL,img_path VARCHAR(255) NOT NULL,img BLOB)";
	/**
	 * Each tutorial points to its category through id_cat; pages is kept as free text.
	 */
	private static final String CREATE_TUTOS_TAB = "CREATE TABLE IF NOT EXISTS tutos(_id INTEGER PRIMARY KEY,name TEXT NOT NULL,version INTEGER NOT NULL,norder INTEGER NOT NULL,pages TEXT NOT NULL,id_cat INTEGER NOT NULL,img_path VARCHAR(255) NOT NULL,img BLOB)";
	/**
	 * Each page points to its tutorial through id_tutos, and numero_page gives its position within
	 * it.
	 */
	private static final String CREATE_PAGES_TAB = "CREATE TABLE IF NOT EXISTS pages(_id INTEGER PRIMARY KEY,id_tutos INTEGER NOT NULL,numero_page INTEGER NOT NULL,content TEXT NOT NULL,img_path VARCHAR(255) NOT NULL,img BLOB)";
	
	/**
	 * Constucteur SolrolinDB
	 * @param context
	 * @param name
	 * @param factory
	 * @param version
	 */
	public SolrolinDB(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {

		//constucteur SQLite
		super(context, name, factory, version);
	}

	/**
	 * onCreate : create a database
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
						
		//Table des versions
		db.execSQL(CREATE_VERSION_TAB);
		
		//init version tables
		db.execSQL(INIT_VERSION_TAB);

		//Table des categories des tutoriaux
		db.execSQL(CREATE_CATEGORIES_TAB);

		//Table des tutos
		db.execSQL(CREATE_TUTOS_TAB);

		//Table des pages
		db.execSQL(CREATE_PAGES_TAB);			
	}
	
	/**
	 * onUpgrade : nothing to migrate
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}

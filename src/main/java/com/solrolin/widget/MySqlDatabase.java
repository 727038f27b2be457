package com.solrolin.widget;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySqlDatabase extends SQLiteOpenHelper {
 
    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;
 
    // Database Name
    private static final String DATABASE_NAME = "SolrolinIdentite";
 
    // Identite table name
    private static final String TABLE_DESCRIPTION = "description";
 
    // Identite Table Columns names
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_FORENAME = "forename";
 
    public MySqlDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
 
    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_TABLE = "CREATE TABLE " + TABLE_DESCRIPTION + "(" +
                KEY_ID + " INTEGER PRIMARY KEY," + 
                KEY_NAME + " TEXT," +
                KEY_FORENAME + " TEXT" + ")";
        db.execSQL(CREATE_TABLE);
    }
 
    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DESCRIPTION);
 
        // Create tables again
        onCreate(db);
    }
 
    /**
     * All CRUD(Create, Read, Update, Delete) Operations
     */
 
    public void addContact(Identite id) {
        SQLiteDatabase db = this.getWritableDatabase(); //Open database to write in
 
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, id.getName());
        values.put(KEY_FORENAME, id.getForename());
        // Inserting Row
        if(db != null) {
            db.insert(TABLE_DESCRIPTION, null, values); 
            db.close(); // Closing database connection
        }
    }
    
    public void updateField(String field,String value) {
        SQLiteDatabase db = this.getWritableDatabase(); //Open database to write in
 
        ContentValues values = new ContentValues();
        if(field.equals(KEY_NAME)) {
            values.put(KEY_NAME,value);
        } else if(field.equals(KEY_FORENAME)) {
            values.put(KEY_FORENAME,value);
        }
        // updating record
        if(db != null) {
            db.update(TABLE_DESCRIPTION, values,null, null); //null or "" in last2 args
            db.close(); // Closing database connection
        }
    }
    
    public String getValueOfField(String field) {
        String value = "Pas de prénom";
        SQLiteDatabase db = this.getWritableDatabase(); //Open database to write in
        Cursor c;
        if(db != null) {
            if(field.equals(KEY_FORENAME)) {
                c = db.rawQuery("SELECT " + KEY_FORENAME + " FROM " + TABLE_DESCRIPTION, null);
                if(c.moveToFirst()) {
                    value = c.getString(c.getColumnIndex(KEY_FORENAME));
                }
                c.close();
            }
            db.close(); // Closing database connection
        }
        return value;
    }
    
    /**
     * Delete table Description
     */
    public void deleteTable() {
        SQLiteDatabase db = this.getWritableDatabase(); //Open database to write in
        if(db != null) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_DESCRIPTION);
            onCreate(db);
            db.close(); // Closing database connection
        }
    }
}

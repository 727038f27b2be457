/*
 * Holds one row of the categories table in memory, mirroring its columns: id, name, version,
 * display order and image file path. It also has a decoded Bitmap slot, which
 * CategoryDAO.insertCategory does not read; the stored image comes from the path instead.
 */
package com.solrolin.widget;

import android.graphics.Bitmap;

public class Category {
	
	/**
	 * variables contient salles de la table categories
	 */
	int _id;
	String _name;
	int _version;
	int _norder;
	String _img_path;
	Bitmap _img; 
	
	/**
	 * Leaves the int fields at 0 and the references at null until the setters are called.
	 */
	public Category(){
		
	}
	/**
	 * Constucteur
	 * @param IdCategorie
	 * @param name
	 * @param version
	 * @param order
	 * @param img_path
	 * @param img
	 */
    public Category(int IdCategorie, String name, int version, int order,  String img_path, Bitmap img){
    	
        this._id = IdCategorie;
        this._name = name;
        this._version = version;
        this._norder = order;
        this._img_path = img_path;
        this._img = img; 
    } 	
	
	public int get_id() {
		return _id;
	}
	public void set_id(int _id) {
		this._id = _id;
	}
	public String get_name() {
		return _name;
	}
	public void set_name(String _name) {
		this._name = _name;
	}
	public int get_version() {
		return _version;
	}
	public void set_version(int _version) {
		this._version = _version;
	}
	public int get_norder() {
		return _norder;
	}
	public void set_norder(int _norder) {
		this._norder = _norder;
	}	
	
	public Bitmap get_img() {
		return _img;
	}
	public void set_img(Bitmap _img) {
		this._img = _img;
	}
	public String get_img_path() {
		return _img_path;
	}
	public void set_img_path(String _img_path) {
		this._img_path = _img_path;
	}
	
}

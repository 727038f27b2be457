/*
 * Holds one tutorial page as it is read from or written to the database: its id, owning tutorial
 * id, page number, HTML content, image name and optional image bytes. The getters and setters only
 * read and write the package-visible fields.
 */
package com.solrolin.widget;

public class Page {
	
	// Data Members
	int _id;
	int _id_tutos;
	int _numero_page;
	String _content;
	String _img_path;
	/**
	 * Null when the image ships as a drawable resource, in which case the image name is used to
	 * find it instead.
	 */
	byte[] _img;
	
	// Constructors
	public Page () {}
	
	public Page (int id, int id_tuto, int numero_page, String content, String img_path, byte[] img) {
		_id = id;
		_id_tutos = id_tuto;
		_numero_page = numero_page;
		_content = content;
		_img_path = img_path;
		_img = img;
	}

	// Getters and setters
	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public int get_id_tutos() {
		return _id_tutos;
	}

	public void set_id_tutos(int _id_tutos) {
		this._id_tutos = _id_tutos;
	}

	public int get_numero_page() {
		return _numero_page;
	}

	public void set_numero_page(int _numero_page) {
		this._numero_page = _numero_page;
	}

	public String get_content() {
		return _content;
	}

	public void set_content(String _content) {
		this._content = _content;
	}

	public String get_img_path() {
		return _img_path;
	}

	public void set_img_path(String _img_path) {
		this._img_path = _img_path;
	}

	public byte[] get_img() {
		return _img;
	}

	public void set_img(byte[] _img) {
		this._img = _img;
	}
}

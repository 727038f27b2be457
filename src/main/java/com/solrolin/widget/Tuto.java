/*
 * Holds one record's values in eight package-visible fields, set through the full constructor or
 * the per-field setters; no method here checks, converts or derives any value.
 */
package com.solrolin.widget;

import android.graphics.Bitmap;

public class Tuto {

      /**
       * The fields have no access modifier, so classes in this package can read or write them
       * without the getters.
       */
      int _id;
      String _name;
      int _version;
      int _norder;
      /**
       * Kept as a single String; nothing here parses or splits it.
       */
      String _pages;
      int _id_cat;
      String _img_path;
      /**
       * Both a path and a Bitmap are stored, and nothing here keeps them consistent. The
       * constructor and setter keep whatever they are given, null included.
       */
      Bitmap _img;

      // Empty constructor
      public Tuto(){

      }
      // constructor
      public Tuto(int id, String name, int version, int norder, String pages, int id_cat, String img_path, Bitmap img){
    this._id = id;
    this._name = name;
    this._version = version;
    this._norder = norder;
    this._pages = pages;
    this._id_cat = id_cat;
    this._img_path = img_path;
    this._img = img;
      }

      // getting ID
      public int get_id(){
    return this._id;
      }

      // setting id
      public void set_id(int id){
    this._id = id;
      }

      // getting name
      public String get_name(){
    return this._name;
      }

      // setting name
      public void set_name(String name){
    this._name = name;
      }

      // getting version
      public int get_version(){
    return this._version;
      }

      // setting version
      public void set_version(int version){
    this._version = version;
      }

      // getting norder
      public int get_norder(){
    return this._norder;
      }

      // setting norder
      public void set_norder(int norder){
    this._norder = norder;
      }

      // getting pages
      public String get_pages(){
    return this._pages;
      }

      // setting pages
      public void set_pages(String pages){
    this._pages = pages;
      }

      // getting id_cat
      public int get_id_cat(){
    return this._id_cat;
      }

      // setting id_cat
      public void set_id_cat(int id_cat){
    this._id_cat = id_cat;
      }

      // getting img_path
      public String get_img_path(){
    return this._img_path;
      }

      // setting img_path
      public void set_img_path(String img_path){
    this._img_path = img_path;
      }

      // getting img
      public Bitmap get_img(){
    return this._img;
      }

      // setting img
      public void set_img(Bitmap img){
    this._img = img;
      }
}

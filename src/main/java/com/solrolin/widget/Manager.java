/*
 * Talks to the app's data API. Its base address, and the base addresses of the images that the
 * categories, tutorials and pages name, are settings of the default shared preferences whose
 * defaults are string resources. DownloadManager fills the local SolrolinDB tables from the API;
 * its callers already run it on a worker thread, so it calls the API directly.
 */
package com.solrolin.widget;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Manager {

	/**
	 * Lit une adresse reglable (cle "api_url", "media_url" ou "pages_media_url")
	 */
	public static String getSetting(Context context, String key, int defaultId) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, context.getString(defaultId));
	}

	/**
	 * GET d'un chemin de l'API, dont la reponse est un objet JSON
	 */
	public static JSONObject getJSON(Context context, String path) throws IOException, JSONException {
		URL url = new URL(getSetting(context, "api_url", R.string.api_url) + path);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		try {
			InputStream input = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = input.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			return new JSONObject(body.toString("UTF-8"));
		} finally {
			connection.disconnect();
		}
	}

	public static class DownloadManager {

		/**
		 * Version des donnees de l'API, -1 si elle ne peut etre lue
		 */
		public static double getApiVersion(Context context) {
			try {
				return getJSON(context, "version").getDouble("version");
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return -1;
		}

		public static void downloadCategories(Context context) {
			try {
				JSONArray list = getJSON(context, "categories").getJSONArray("categories");
				CategoryDAO dao = new CategoryDAO(context);
				dao.openDB();
				dao.clearDB();
				dao.closeDB();
				for (int i = 0; i < list.length(); i++) {
					JSONObject c = list.getJSONObject(i);
					dao.insertCategory(new Category(c.getInt("id"), c.getString("name"), c.getInt("version"),
							c.getInt("norder"), c.getString("img_path"), null));
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public static void downloadTutos(Context context) {
			try {
				JSONArray list = getJSON(context, "tutos").getJSONArray("tutos");
				TutoDAO dao = new TutoDAO(context);
				dao.clearDB();
				for (int i = 0; i < list.length(); i++) {
					JSONObject t = list.getJSONObject(i);
					dao.insertTuto(new Tuto(t.getInt("id"), t.getString("name"), t.getInt("version"), t.getInt("norder"),
							t.getString("pages"), t.getInt("id_cat"), t.getString("img_path"), null));
				}
				dao.closeDB();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public static void downloadPages(Context context) {
			try {
				JSONArray list = getJSON(context, "pages").getJSONArray("pages");
				PageDAO dao = new PageDAO(context);
				dao.openDB();
				dao.clearDB();
				dao.closeDB();
				for (int i = 0; i < list.length(); i++) {
					JSONObject p = list.getJSONObject(i);
					dao.insertPage(new Page(p.getInt("id"), p.getInt("id_tutos"), p.getInt("numero_page"),
							p.getString("content"), p.getString("img_path"), null));
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}

/*
 * Home screen with a two-entry list. The first entry finds the user's position through the network
 * location provider and asks RetreiveDataFromSolrolinApi for nearby medikits. The second entry opens
 * TutosTabOld. The location lookup keeps its state in static fields so the static listener class
 * can reach it: the manager, the listener, the progress dialog, a base context and the last
 * coordinates. The flow goes: click, connectivity check, progress dialog, location request, then
 * onLocationChanged geocodes the fix, queries the API, starts UrgenceActivityOld and unregisters
 * itself. The options menu opens the settings screen or About.
 */
package com.solrolin.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.HandlerThread;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

public class HomeActivityOld extends Activity {
	/**
	 * The minimum time between updates in milliseconds
	 */
	private static final long MINIMUM_TIME_BETWEEN_UPDATES = 0; // 0 sec

	/**
	 * The minimum distance to change between updates in meters
	 */
	private static final long MINIMUM_DISTANCE_CHANGE_FOR_UPDATES = 0; // 0 meters

	/**
	 * Déclaration de la variable de type
	 * LocationManager permettant d'accéder aux différents
	 * services de localisation
	 */
	protected static LocationManager locationManager;

	/**
	 * Un objet pour la classe
	 * GPSLocationListener, permet d'écouter les mises à jour
	 * de localisation du téléphone
	 */
	static LocationListener GPS = null;
	/**
	 * Each fix overwrites these with the coordinates as decimal strings.
	 */
	public static String latitude = "";
	public static String longitude = "";
	static ProgressDialog dialog;
	/**
	 * Base context captured at click time; the static listener uses it for the geocoder,
	 * resources, toasts and starting activities.
	 */
	static Context contextglobal;
	/**
	 * The fix is handled on this thread, as the geocoder and the API call wait on the network.
	 */
	static HandlerThread worker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homeold);

		final String TUTO = getResources().getString(
				R.string.locate_medikit);
		final String TUTO2 = getResources().getString(R.string.tutos);
		// Array order sets the click positions handled below: 0 is the medikit search, 1 is the
		// tutorials.
		String values[] = { TUTO, TUTO2 };

		ListView list = (ListView) findViewById(R.id.tuto_list);
		list.setAdapter(new ArrayAdapter<String>(this,
				R.layout.custom_listview_old, values));

		// ListView Item Click Listener
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (position == 0) {

					// Checked first because both the network location provider and the API call
					// need a connection.
					if (isOnline()) {
						String loading = getResources().getString(
								R.string.loading);
						dialog = new ProgressDialog(HomeActivityOld.this);
						dialog.setMessage(loading);
						dialog.show();

						locationManager = (LocationManager) getBaseContext()
								.getSystemService(Context.LOCATION_SERVICE);
						// A tap before the last one's fix replaces its listener
						if (GPS != null) {
							locationManager.removeUpdates(GPS);
						}
						GPS = new GPSLocationListener();
						contextglobal = getBaseContext();

						// Only the network provider is used. When it is disabled, the dialog is
						// closed at once and the needinternet message is shown.
						if (locationManager
								.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {

							// Zero time and zero distance ask for every update, but the listener
							// unregisters after handling the first fix.
							if (worker == null) {
								worker = new HandlerThread("HomeActivityOld");
								worker.start();
							}
							locationManager.requestLocationUpdates(
									LocationManager.NETWORK_PROVIDER, MINIMUM_TIME_BETWEEN_UPDATES,
									MINIMUM_DISTANCE_CHANGE_FOR_UPDATES, GPS,
									worker.getLooper());

						} else {
							dialog.dismiss();

							String needinternet = getResources()
									.getString(R.string.needinternet);
							Toast.makeText(
									HomeActivityOld.this.getBaseContext(),
									needinternet, Toast.LENGTH_LONG).show();
						}
					} else {
						String needinternet = HomeActivityOld.this
								.getBaseContext().getResources()
								.getString(R.string.needinternet);
						Toast.makeText(
								HomeActivityOld.this.getBaseContext(),
								needinternet, Toast.LENGTH_LONG).show();
					}
				}
				if (position == 1) {
					Intent myIntent = new Intent(HomeActivityOld.this,
							TutosTabOld.class);
					HomeActivityOld.this.startActivity(myIntent);
				}
			}

		});

	}

	/**
	 * Counts a network that is still connecting as online.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}

	/**
	 * Hook method called to create the options menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_activity_actions, menu);

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Hook method called when an menu item is selected
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled items return true; any other id is passed to the superclass and its answer is
		// returned.
		boolean retval = true;

		switch (item.getItemId()) {
		case R.id.action_settings:
			startActivity(new Intent(HomeActivityOld.this,
					PreferenceActivityOldVersions.class));
			break;
		// open dialog about
		case R.id.action_apropos:
			startActivity(new Intent(this, About.class));
			break;
		default:
			retval = super.onOptionsItemSelected(item);
			break;
		}
		return retval;
	}

	/**
	 * The location listener uses the network provider to get the user's location.
	 */
	private static class GPSLocationListener implements LocationListener {
		@Override
		public void onLocationChanged(Location location) {

			// Kept as strings for the static fields and the URL, then parsed back to doubles for
			// the geocoder below.
			latitude = location.getLatitude() + "";
			longitude = location.getLongitude() + "";

			Geocoder geocoder;
			List<Address> addresses;
			geocoder = new Geocoder(contextglobal, Locale.getDefault());

			Double lat = Double.parseDouble(latitude);
			Double lon = Double.parseDouble(longitude);

			try {
				// Asks for at most one address, and only its postal code and country name are
				// used.
				addresses = geocoder.getFromLocation(lat, lon, 1);
				Address address = addresses == null || addresses.isEmpty() ? new Address(
						Locale.getDefault()) : addresses.get(0);
				String postCode = address.getPostalCode();
				String country = address.getCountryName();

				// Only the country code "FR" leads to a query, whatever the language of the
				// country name; any other, or no address at all, shows the nocountry message.
				if ("FR".equals(address.getCountryCode())) {
					// the API expects an ISO 3166 two-letter country code
					JSONObject jsonMedic = new RetreiveDataFromSolrolinApi(
							contextglobal).execute(
							"medikit/" + longitude + "/" + latitude + "/"
									+ postCode + "/"
									+ "FR").get();
					// null when the API cannot be reached
					if (jsonMedic == null) {
						throw new IOException("noapi");
					}

					Intent myIntent = new Intent(contextglobal,
							UrgenceActivityOld.class);
					// Needed because the activity is started from a plain context rather than an
					// Activity.
					myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					myIntent.putExtra("jsonMedic", jsonMedic.toString());
					myIntent.putExtra("longitude_user", longitude);
					myIntent.putExtra("latitude_user", latitude);
					myIntent.putExtra("country", country);
					myIntent.putExtra("postCode", postCode);
					contextglobal.startActivity(myIntent);
					dialog.dismiss();
				} else {
					dialog.dismiss();
					String nocountry = contextglobal.getResources().getString(
							R.string.nocountry);
					Toast.makeText(contextglobal, nocountry, Toast.LENGTH_LONG)
							.show();
				}
			} catch (IOException e) {
				dialog.dismiss();
				String noapi = contextglobal.getResources().getString(
						R.string.noapi);
				Toast.makeText(contextglobal, noapi, Toast.LENGTH_LONG).show();
				e.printStackTrace();
			} catch (InterruptedException e) {
				dialog.dismiss();
				String noapi = contextglobal.getResources().getString(
						R.string.noapi);
				Toast.makeText(contextglobal, noapi, Toast.LENGTH_LONG).show();
				e.printStackTrace();
			} catch (ExecutionException e) {
				dialog.dismiss();
				String noapi = contextglobal.getResources().getString(
						R.string.noapi);
				Toast.makeText(contextglobal, noapi, Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}

			// Runs whatever the outcome above, so one click leads to at most one handled fix.
			// removeUpdates(this) works because this listener is the instance registered as GPS.
			if (GPS != null) {
				GPS = null;
			}
			if (locationManager != null) {
				locationManager.removeUpdates(this);
				locationManager = null;
			}

		}

		@Override
		public void onProviderDisabled(String provider) {
			// Do nothing.
		}

		@Override
		public void onProviderEnabled(String provider) {
			// Do nothing.

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			// Do nothing.
		}
	}

}

/*
 * Looks up medical help near the phone. A button tap checks connectivity, shows a progress dialog
 * and asks the network location provider for updates. The first location reaches
 * GPSLocationListener, which reverse-geocodes it and, only for France, queries the medikit API and
 * opens UrgenceActivity with the JSON and the position; other outcomes end in a toast. The
 * listener is static, so the tap handler passes it the dialog, location manager, activity and
 * itself through static fields, which must be set before an update arrives.
 */
package com.solrolin.widget;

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
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

public class Locate extends Fragment {	
    /**
     * onLocationChanged dismisses it on the API, non-France and caught-error branches. The
     * disabled-provider branch dismisses it at once.
     */
    static ProgressDialog dialog;
    protected static LocationManager locationManager;
    /**
     * Non-null while a request is pending; the listener sets it back to null once it has handled a
     * location.
     */
    static LocationListener GPS = null;
    /**
     * Written as text with ""+double, so 48.85 becomes "48.85". It is then parsed back for the
     * geocoder and inserted unchanged into the API path and the UrgenceActivity extras.
     */
    public static String latitude = "";
    public static String longitude = "";
	/**
	 * The activity captured at tap time; the listener uses it for the geocoder, string resources,
	 * toasts and starting UrgenceActivity.
	 */
	static Context contextglobal;
	// The fix is handled on this thread, as the geocoder and the API call wait on the network
	static HandlerThread worker;
	public Locate(){
		
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
             // Inflate the layout for this fragment
            View rootView = inflater.inflate(R.layout.locate, container, false);
            
            //On button click : check if internet and try to find a phone location using the network provider
        	ImageView img = (ImageView) rootView.findViewById(R.id.button);
    		img.setOnClickListener(new View.OnClickListener(){
    			@Override
    			public void onClick(View v){
    				// isOnline only looks at the active network, and the provider check below is
    				// separate. Both failures show the same needinternet toast.
    				if(isOnline()){
	    				String loading = getActivity().getResources().getString(R.string.loading);
	    				dialog = ProgressDialog.show(getActivity(), "", loading, true);
	    				locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
	    				// a tap before the last one's fix replaces its listener
	    				if(GPS != null){
	    					locationManager.removeUpdates(GPS);
	    				}
	    				GPS = new GPSLocationListener();
	    				contextglobal = getActivity();
	    		         if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
	    		        	 // Created on the first tap and reused by later ones.
	    		        	 if(worker == null){
	    		        		 worker = new HandlerThread("Locate");
	    		        		 worker.start();
	    		        	 }
	    		        	 // The worker's looper sets the thread that runs onLocationChanged.
	    		        	 // The zero time and distance limits ask for updates as soon as the
	    		        	 // provider has them.
	    		        	 locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MINIMUM_TIME_BETWEEN_UPDATES, MINIMUM_DISTANCE_CHANGE_FOR_UPDATES, GPS, worker.getLooper());
	    		         }else{
	    		        	 dialog.dismiss();
	    		        	 String needinternet = getActivity().getResources().getString(R.string.needinternet);
	    					 Toast.makeText(getActivity(), needinternet, Toast.LENGTH_LONG).show();
	    		         }
    				}else{
    					String needinternet = getActivity().getResources().getString(R.string.needinternet);
    					Toast.makeText(getActivity(), needinternet, Toast.LENGTH_LONG).show();
    				}
    			}
    		});
    		
            return rootView;
    }
    
    
 
    //Method that return if the phone is online or not
    public boolean isOnline() {
    	ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo netInfo = cm.getActiveNetworkInfo();
    	// A network that is still connecting also counts as online.
    	if (netInfo != null && netInfo.isConnectedOrConnecting()) {
    	return true;
    	}
    	return false;
    }
	
  		private static final long MINIMUM_DISTANCE_CHANGE_FOR_UPDATES = 0; // in
  																			// Metters
  		private static final long MINIMUM_TIME_BETWEEN_UPDATES = 0; // in Milliseconds
  		
  		/**
  		 * Being static, it holds no reference to the fragment and reaches shared state only
  		 * through the static fields above.
  		 */
  		private static class GPSLocationListener implements LocationListener {
  			
  				@Override
  				public void onLocationChanged(Location location) {
	
	                latitude = ""+location.getLatitude();
	                longitude = ""+location.getLongitude();
	                
	                
	                 // récupérer le code postal et le pays 
					Geocoder geocoder = new Geocoder(contextglobal, Locale.getDefault());
					Double lat = Double.parseDouble(latitude);
					Double lon = Double.parseDouble(longitude);
					List<Address> addresses;
					try {
						// At most one address is requested. An IOException from the geocoder, for
						// example when its service can't be reached, goes to the outer catch and
						// shows noapi.
						addresses = geocoder.getFromLocation(lat, lon, 1);
						// no address at the fix (out at sea) counts as outside France
						Address address = addresses == null || addresses.isEmpty() ? new Address(Locale.getDefault()) : addresses.get(0);
						// Postal code and country name may be null, for example from the empty
						// Address fallback. "FR".equals(null) is false, so that case takes the
						// nocountry branch.
						String postCode = address.getPostalCode();
		                String country = address.getCountryName();
		                
		                //if country = FR, continue to medikit call
		                if("FR".equals(address.getCountryCode())){
			                //get medikit via service
			                RetreiveDataFromSolrolinApi d = new RetreiveDataFromSolrolinApi(contextglobal);
			    			JSONObject jsonMedic = null;
							try {
								// The path puts longitude before latitude: lon 2.35, lat 48.85 and
								// postcode "75001" give "medikit/2.35/48.85/75001/FR". get() waits
								// on this worker thread, and an interrupt or execution error ends
								// in the noapi toast.
								jsonMedic = d.execute("medikit/"+longitude+"/"+latitude+"/"+postCode+"/FR").get();
			    			
			    			
			    			//then put medikit jsonObject to the UrgenceActivity
			    			Intent myIntent = new Intent(contextglobal, UrgenceActivity.class);
			    			// A null result shows noapi instead of starting UrgenceActivity.
			    			if(jsonMedic != null){
				    			myIntent.putExtra("jsonMedic", jsonMedic.toString());
				    			myIntent.putExtra("longitude_user", longitude);
				    			myIntent.putExtra("latitude_user", latitude);
				    			myIntent.putExtra("country", country);
				    			myIntent.putExtra("postCode", postCode);
				    			contextglobal.startActivity(myIntent);
			    			}else{
			    				String noapi = contextglobal.getResources().getString(R.string.noapi);
			    				Toast.makeText(contextglobal, noapi, Toast.LENGTH_LONG).show();
			    			}
			    			dialog.dismiss();
							} catch (InterruptedException e) {
								dialog.dismiss();
								e.printStackTrace();
								String noapi = contextglobal.getResources().getString(R.string.noapi);
								Toast.makeText(contextglobal, noapi, Toast.LENGTH_LONG).show();
							} catch (ExecutionException e) {
								dialog.dismiss();
								e.printStackTrace();
								String noapi = contextglobal.getResources().getString(R.string.noapi);
								Toast.makeText(contextglobal, noapi, Toast.LENGTH_LONG).show();
							}
		                }else{
		                	dialog.dismiss();
		                	String nocountry = contextglobal.getResources().getString(R.string.nocountry);
		                	Toast.makeText(contextglobal, nocountry, Toast.LENGTH_LONG).show();
		                }
					} catch (IOException e1) {
						dialog.dismiss();
						e1.printStackTrace();
						String noapi = contextglobal.getResources().getString(R.string.noapi);
						Toast.makeText(contextglobal, noapi, Toast.LENGTH_LONG).show();
					}
	                 
	                
	                 
	                 
	 				// Unregister this listener after the first location
		            if (GPS != null) { 
	                 GPS = null;
		            }
		            if (locationManager != null) { 
		                 // This runs after the lookup branches, including the caught failures, so
		                 // no later update reaches this listener. Clearing the fields lets the
		                 // next tap start afresh.
		                 locationManager.removeUpdates(this); 
		                 locationManager = null;
		            }
				
  				}
	
				/**
				 * Provider state changes are ignored; the request only waits for its first
				 * location.
				 */
				@Override public void onProviderDisabled(String provider) { }
				@Override public void onProviderEnabled(String provider) { }
				@Override public void onStatusChanged(String provider, int status, Bundle extras) { }
  		}

  		
}

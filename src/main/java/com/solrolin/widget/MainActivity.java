/*
 * Drives a home-screen widget with an SOS button and up to four emergency contacts; tapping a
 * contact places a phone call and texts that contact the user's position. onUpdate and
 * onAppWidgetOptionsChanged build the button layout and call updateWidgetListView for contact
 * photos and the list adapter. onReceive handles the click broadcasts that getPendingSelfIntent
 * wires to each button: the SOS broadcast reveals the contacts for five seconds, and a contact
 * broadcast goes to callAndSmsNow. That method waits for the call to go off-hook, then starts
 * location updates. GPSLocationListener reverse-geocodes the first fix into an SMS, or an error
 * SMS goes out when no provider or address is available. The call, location and SMS steps share
 * static fields, so a new SOS call overwrites the state of the previous one.
 */
package com.solrolin.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.RemoteViews;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * As an AppWidgetProvider this class is a broadcast receiver, and each callback builds a fresh
 * RemoteViews that shows nothing until it is pushed through AppWidgetManager.
 */
public class MainActivity extends AppWidgetProvider {

    //Variables des sos
    private static final String SOS = "sos";
    /**
     * Action strings for the broadcasts from the SOS button and the four contact buttons.
     * getPendingSelfIntent stamps them on click intents and onReceive compares against them, so
     * each value must stay distinct from the others. SOS112 is bound to the fourth stored contact,
     * not to a fixed number.
     */
    private static final String SOS1 = "sos1";
    private static final String SOS2 = "sos2";
    private static final String SOS3 = "sos3";
    private static final String SOS112 = "sos112";

    //Variables onglet_info et onglet_sos
    private static boolean onglet_info = true;
    private static boolean onglet_sos = false;

    /**
     * Turns true once the SMS for the current SOS call has gone out, so later location fixes send
     * nothing; callAndSmsNow and onUpdate reset it to false.
     */
    private static boolean sms_send = false;

    //----------------------------------
    static String phone_number_tmp = "";

    /**
     * Kept static so the location callback can unregister the call-state listener after texting.
     */
    static TelephonyManager telephonyManager;

    /**
     * Last fix as decimal strings, written by GPSLocationListener before it builds the SMS.
     */
    public static String latitude = "";
    public static String longitude = "";
    /**
     * Location listener of the current SOS call: replaced when the next call goes off-hook and
     * cleared after the SMS is sent.
     */
    static LocationListener GPS = null;

    /**
     * Assigned when the call goes off-hook and set back to null once the SMS has been sent.
     */
    protected static LocationManager locationManager;

    //Distance changée (mettre à 0 = immédiatement)
    private static final long MINIMUM_DISTANCE_CHANGE_FOR_UPDATES = 0; // Toutes les X mètres
    //Temps entre maj de position
    private static final long MINIMUM_TIME_BETWEEN_UPDATES = 0; // En millisecondes


    /**
     * Context of the latest SOS call, captured on off-hook so GPSLocationListener, which receives
     * no context, can reach preferences, resources and the Geocoder.
     */
    static Context contextglobal;

    //----------------------------------


    static PhoneStateListener listener;

    /**
     * Rebuilds every instance in two steps. First the full layout goes out, carrying the user's
     * name, the hidden contact buttons and the click intents. Then, on Ice Cream Sandwich and
     * later, each widget id gets a partial update with photos and the list adapter.
     * updateAppWidget replaces the whole stored layout, so the partial updates must follow it or
     * they would be overwritten.
     */
    @Override
    public void onUpdate(final Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {

        final int N = appWidgetIds.length;

        final RemoteViews views;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            views = new RemoteViews(context.getPackageName(), R.layout.fragment_main);
        else
            views = new RemoteViews(context.getPackageName(), R.layout.old_widget);


        ComponentName watchWidget = new ComponentName(context, MainActivity.class);

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        //Utilisateur
        String forename = sharedPrefs.getString("pref_forenameKey", "");
        String name = sharedPrefs.getString("pref_nameKey", "");
        // With both preferences empty the displayed name is a single space.
        String user = forename + " " + name;

        //Initialisation des TextViews
        views.setTextViewText(R.id.ident, user);

        //Les cacher du SOS
        views.setViewVisibility(R.id.sos1, View.INVISIBLE);
        views.setViewVisibility(R.id.sos2, View.INVISIBLE);
        views.setViewVisibility(R.id.sos3, View.INVISIBLE);
        views.setViewVisibility(R.id.sos112, View.INVISIBLE);


        // Si dispositif sans SIM, désactiver le SOS
        TelephonyManager telMan = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The SOS button is removed from the layout when the device has no phone radio or the SIM
        // is not ready, because then neither the call nor the SMS can go out.
        if (telMan.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE || telMan.getSimState() != TelephonyManager.SIM_STATE_READY)
            views.setViewVisibility(R.id.sos, View.GONE);
        else {
            views.setViewVisibility(R.id.sos, View.VISIBLE);

        }


        //Gestion des onClics
        views.setOnClickPendingIntent(R.id.sos, getPendingSelfIntent(context, SOS));
        views.setOnClickPendingIntent(R.id.sos1, getPendingSelfIntent(context, SOS1));
        views.setOnClickPendingIntent(R.id.sos2, getPendingSelfIntent(context, SOS2));
        views.setOnClickPendingIntent(R.id.sos3, getPendingSelfIntent(context, SOS3));
        views.setOnClickPendingIntent(R.id.sos112, getPendingSelfIntent(context, SOS112));


        // Addressed through the ComponentName, so every instance of this widget gets the same
        // layout whatever appWidgetIds holds.
        appWidgetManager.updateAppWidget(watchWidget, views);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            for (int i = 0; i < N; ++i) {

                // Each id needs its own RemoteViews because the adapter intent built inside
                // carries that id.
                RemoteViews remoteViews = updateWidgetListView(context,
                        appWidgetIds[i]);

                // Notify the app widget that the list data has changed so
                // that it, in turn, will tell the widget services family
                // to start updating their data
                appWidgetManager.notifyAppWidgetViewDataChanged(
                        appWidgetIds[i], R.id.listViewWidget);

                // Instruct the widget manager to add these to what the widget shows
                appWidgetManager.partiallyUpdateAppWidget(appWidgetIds[i], remoteViews);
            }

        }
        // A fresh update clears the sent flag so the next SOS call can text again.
        sms_send = false;
        super.onUpdate(context, appWidgetManager, appWidgetIds);


    }

    /**
     * Returns a layout carrying only contact photos and, on Ice Cream Sandwich and later, the list
     * adapter for one widget id, meant for partiallyUpdateAppWidget. Each contact preference holds
     * fields joined by the delimiter, and a value counts as set only when it splits into exactly
     * three parts; the third part is then read as the photo URI. For example
     * "a///pwalpoulet///b///pwalpoulet///c" splits into three parts and c is opened. The default
     * value has no delimiter, splits into one part and is skipped.
     */
    private RemoteViews updateWidgetListView(Context context,
                                             int appWidgetId) {

        RemoteViews remoteViews;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.fragment_main);
        else
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.old_widget);


        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        // String.split treats this as a regular expression, but it contains no metacharacters, so
        // it matches literally.
        String delimeter = "///pwalpoulet///";


        String[] data_contact1 = sharedPrefs.getString("pref_numberOneKey", "Champ non renseigné").split(delimeter);

        if (data_contact1.length == 3) {

            Uri uriPicture = Uri.parse(data_contact1[2]);

            Bitmap contactPicture = null;
            try {
                // When the URI cannot be opened or read, the IOException is swallowed and the
                // button is given a null bitmap.
                InputStream picture = context.getContentResolver().openInputStream(uriPicture);
                contactPicture = BitmapFactory.decodeStream(picture);
                picture.close();
            } catch (IOException e) {

            }
            remoteViews.setImageViewBitmap(R.id.sos1, contactPicture);
        }


        // Same handling as the first contact, for the second button.
        String[] data_contact2 = sharedPrefs.getString("pref_numberTwoKey", "Champ non renseigné").split(delimeter);

        if (data_contact2.length == 3) {

            Uri uriPicture = Uri.parse(data_contact2[2]);

            Bitmap contactPicture = null;
            try {
                InputStream picture = context.getContentResolver().openInputStream(uriPicture);
                contactPicture = BitmapFactory.decodeStream(picture);
                picture.close();
            } catch (IOException e) {

            }
            remoteViews.setImageViewBitmap(R.id.sos2, contactPicture);

        }


        // Same handling, for the third button.
        String[] data_contact3 = sharedPrefs.getString("pref_numberThreeKey", "Champ non renseigné").split(delimeter);

        if (data_contact3.length == 3) {

            Uri uriPicture = Uri.parse(data_contact3[2]);

            Bitmap contactPicture = null;
            try {
                InputStream picture = context.getContentResolver().openInputStream(uriPicture);
                contactPicture = BitmapFactory.decodeStream(picture);
                picture.close();
            } catch (IOException e) {

            }
            remoteViews.setImageViewBitmap(R.id.sos3, contactPicture);

        }


        // The fourth stored contact supplies the photo of the sos112 button.
        String[] data_contact4 = sharedPrefs.getString("pref_numberFourKey", "Champ non renseigné").split(delimeter);

        if (data_contact4.length == 3) {

            Uri uriPicture = Uri.parse(data_contact4[2]);

            Bitmap contactPicture = null;
            try {
                InputStream picture = context.getContentResolver().openInputStream(uriPicture);
                contactPicture = BitmapFactory.decodeStream(picture);
                picture.close();
            } catch (IOException e) {

            }
            remoteViews.setImageViewBitmap(R.id.sos112, contactPicture);

        }


        // Sets up the service intent to point to the WidgetService that
        // will
        // provide the views for this collection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

            Intent svcIntent = new Intent(context, WidgetService.class);
            // Add the app widget ID to the intent extras.
            svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    appWidgetId);
            // Sets the intent's own URI form as its data so intents for different widget ids
            // compare unequal. Intent equality ignores extras, so without this the system could
            // reuse one adapter for every instance.
            svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));
            remoteViews.setRemoteAdapter(appWidgetId, R.id.listViewWidget,
                    svcIntent);

            // The empty view is displayed when the collection has no items.
            // It
            // should be a sibling of the collection view.
            remoteViews.setEmptyView(R.id.listViewWidget, R.id.empty_view);
        }


        return remoteViews;
    }


    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
    }

    @Override
    public void onDisabled(Context context) {
    }

    /**
     * Ignores the single appWidgetId it is given and refreshes every instance: photos and adapter
     * per id first, then button visibility and click intents for all ids in one partial update. It
     * only uses partial updates, so the name text set by onUpdate stays as it was.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context,
                                          AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {

        final RemoteViews views;
        ComponentName watchWidget = new ComponentName(context, MainActivity.class);
        int[] ids = appWidgetManager.getAppWidgetIds(watchWidget);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            views = new RemoteViews(context.getPackageName(), R.layout.fragment_main);
        else
            views = new RemoteViews(context.getPackageName(), R.layout.old_widget);


        //Les cacher du SOS
        views.setViewVisibility(R.id.sos1, View.INVISIBLE);
        views.setViewVisibility(R.id.sos2, View.INVISIBLE);
        views.setViewVisibility(R.id.sos3, View.INVISIBLE);
        views.setViewVisibility(R.id.sos112, View.INVISIBLE);


        // Si dispositif sans SIM, désactiver le SOS
        TelephonyManager telMan = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telMan.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE || telMan.getSimState() != TelephonyManager.SIM_STATE_READY)
            views.setViewVisibility(R.id.sos, View.GONE);
        else {
            views.setViewVisibility(R.id.sos, View.VISIBLE);
        }


        //Gestion des onClics
        views.setOnClickPendingIntent(R.id.sos, getPendingSelfIntent(context, SOS));
        views.setOnClickPendingIntent(R.id.sos1, getPendingSelfIntent(context, SOS1));
        views.setOnClickPendingIntent(R.id.sos2, getPendingSelfIntent(context, SOS2));
        views.setOnClickPendingIntent(R.id.sos3, getPendingSelfIntent(context, SOS3));
        views.setOnClickPendingIntent(R.id.sos112, getPendingSelfIntent(context, SOS112));


        // The SDK check sits inside the loop, so below Ice Cream Sandwich the loop runs but sends
        // nothing.
        int N = ids.length;
        for (int i = 0; i < N; i++) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

                appWidgetManager.partiallyUpdateAppWidget(ids[i], updateWidgetListView(context, ids[i]));

            }

        }

        appWidgetManager.partiallyUpdateAppWidget(ids, views);

    }

    @Override
    public void onEnabled(Context context) {

        final RemoteViews views;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            views = new RemoteViews(context.getPackageName(), R.layout.fragment_main);
        else
            views = new RemoteViews(context.getPackageName(), R.layout.old_widget);


        // Désactiver SOS
        views.setViewVisibility(R.id.sos, View.INVISIBLE);

        views.setOnClickPendingIntent(R.id.sos, getPendingSelfIntent(context, SOS));

    }

    /**
     * Handles every broadcast to this provider. The base class call comes first so standard widget
     * broadcasts still reach onUpdate and the other callbacks. After that, the click actions and
     * update_widget are tested in turn. All four contact preferences are split up front on each
     * broadcast, since both the SOS display and the call branches read them.
     */
    @Override
    public void onReceive(final Context context, Intent intent) {

        super.onReceive(context, intent);

        String delimeter = "///pwalpoulet///";
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        String[] data_contact1 = sharedPrefs.getString("pref_numberOneKey", "Champ non renseigné").split(delimeter);
        String[] data_contact2 = sharedPrefs.getString("pref_numberTwoKey", "Champ non renseigné").split(delimeter);
        String[] data_contact3 = sharedPrefs.getString("pref_numberThreeKey", "Champ non renseigné").split(delimeter);
        String[] data_contact4 = sharedPrefs.getString("pref_numberFourKey", "Champ non renseigné").split(delimeter);


        // Afficher les contacts SOS pendant quelques secondes
        if (SOS.equals(intent.getAction())) {


            // SOS tap: shows each contact whose preference splits into three parts and hides the
            // SOS button, then reverses both after 5000 ms.
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

            final RemoteViews views;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                views = new RemoteViews(context.getPackageName(), R.layout.fragment_main);
            else
                views = new RemoteViews(context.getPackageName(), R.layout.old_widget);

            ComponentName watchWidget = new ComponentName(context, MainActivity.class);

            if (data_contact1.length == 3)
                views.setViewVisibility(R.id.sos1, View.VISIBLE);
            if (data_contact2.length == 3)
                views.setViewVisibility(R.id.sos2, View.VISIBLE);
            if (data_contact3.length == 3)
                views.setViewVisibility(R.id.sos3, View.VISIBLE);
            if (data_contact4.length == 3)
                views.setViewVisibility(R.id.sos112, View.VISIBLE);


            views.setViewVisibility(R.id.sos, View.INVISIBLE);
            //Gestion des onClics
            views.setOnClickPendingIntent(R.id.sos, getPendingSelfIntent(context, SOS));

            views.setOnClickPendingIntent(R.id.sos1, getPendingSelfIntent(context, SOS1));
            views.setOnClickPendingIntent(R.id.sos2, getPendingSelfIntent(context, SOS2));
            views.setOnClickPendingIntent(R.id.sos3, getPendingSelfIntent(context, SOS3));
            views.setOnClickPendingIntent(R.id.sos112, getPendingSelfIntent(context, SOS112));
            appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(watchWidget), views);
            // The Handler runs on the looper of the thread executing onReceive. The runnable
            // re-sends the same views object, and a RemoteViews applies its actions in order, so
            // the later visibility calls override the earlier ones.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Code to run after delay

                    //Les cacher du SOS
                    views.setViewVisibility(R.id.sos1, View.INVISIBLE);
                    views.setViewVisibility(R.id.sos2, View.INVISIBLE);
                    views.setViewVisibility(R.id.sos3, View.INVISIBLE);
                    views.setViewVisibility(R.id.sos112, View.INVISIBLE);

                    views.setViewVisibility(R.id.sos, View.VISIBLE);
                    appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(watchWidget), views);

                }
            }, 5 * 1000); // delay in milliseconds


        }

        // Each contact action dials the second field of its preference, as split at the top of
        // this call.
        if (SOS1.equals(intent.getAction())) {

            callAndSmsNow(context, data_contact1[1]);

        } else if (SOS2.equals(intent.getAction())) {

            callAndSmsNow(context, data_contact2[1]);


        } else if (SOS3.equals(intent.getAction())) {

            callAndSmsNow(context, data_contact3[1]);


        } else if (SOS112.equals(intent.getAction())) {

            callAndSmsNow(context, data_contact4[1]);


        }

        // A custom update_widget broadcast reruns onUpdate for every instance, as a system update
        // would.
        if (intent.getAction().equals("update_widget")) {
            // Récupérer AppWidgetManager
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Récupérer les IDs du widget
            ComponentName watchWidget = new ComponentName(context, MainActivity.class);
            int[] ids = appWidgetManager.getAppWidgetIds(watchWidget);
            // Mettre à jour
            this.onUpdate(context, appWidgetManager, ids);

            return;
        }

    }


    /**
     * Starts a phone call to the given number and registers a call-state listener that starts
     * location tracking once the call goes off-hook. FLAG_ACTIVITY_NEW_TASK is required because
     * the context comes from a broadcast receiver, not an activity. The number is stored in
     * phone_number_tmp because the SMS is sent later from callbacks that read it there; a second
     * SOS call before the first SMS replaces it.
     */
    public static void callAndSmsNow(final Context context, String number_tmp) {

        sms_send = false;

        String uri = "tel:" + number_tmp;
        phone_number_tmp = number_tmp;
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        listener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                switch (state) {

                    case TelephonyManager.CALL_STATE_OFFHOOK:

                        // Captured here so the location listener and the error branch below use
                        // the same context for resources and preferences.
                        contextglobal = context;
                        // Acquire a reference to the system Location Manager
                        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                        // Define a listener that responds to location updates


                        //Object LocationListener for the GPS, in place of one still waiting for a fix
                        if (GPS != null)
                            locationManager.removeUpdates(GPS);
                        GPS = new GPSLocationListener();
                        // GPS is used when enabled, else the network provider; with neither, no
                        // fix is possible and the error SMS goes out at once. Zero time and zero
                        // distance mean every fix the provider reports is delivered.
                        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MINIMUM_TIME_BETWEEN_UPDATES, MINIMUM_DISTANCE_CHANGE_FOR_UPDATES, GPS);
                            //On vise cette fois le fournisseur réseau
                        } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {

                            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MINIMUM_TIME_BETWEEN_UPDATES, MINIMUM_DISTANCE_CHANGE_FOR_UPDATES, GPS);

                        } else {
                            //if location provider is off -> Abort
                            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(contextglobal);
                            //Utilisateur
                            String forename = sharedPrefs.getString("pref_forenameKey", "");
                            String name = sharedPrefs.getString("pref_nameKey", "");
                            final String user = forename + " " + name;

                            // divideMessage splits text longer than one SMS into parts, which are
                            // sent together as one multipart message.
                            SmsManager smsManager = SmsManager.getDefault();
                            ArrayList<String> parts = smsManager.divideMessage(contextglobal.getResources().getString(R.string.sms_gps_error, user));
                            smsManager.sendMultipartTextMessage(phone_number_tmp, null, parts, null, null);
                            // Texted once: later calls are not this SOS call
                            telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);

                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // The listener stays registered until the error branch or the location callback switches
        // it to LISTEN_NONE.
        telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);

    }


    /**
     * Builds a broadcast back to this provider carrying the given action. Every button uses
     * request code 0 and no flags, so the action alone keeps the five PendingIntents distinct, and
     * two calls with the same action yield the same PendingIntent.
     */
    protected PendingIntent getPendingSelfIntent(Context context, String action) {
        Intent intent = new Intent(context, getClass());
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }


    /**
     * Receives fixes for an SOS call; the status callbacks are empty, and all the work happens in
     * onLocationChanged.
     */
    private static class GPSLocationListener implements LocationListener {


        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {


        }

        @Override
        public void onProviderDisabled(String s) {

        }

        @Override
        public void onLocationChanged(final Location location) {


            // The fix is kept as strings in the shared static fields and parsed back to doubles
            // below for the Geocoder.
            latitude = location.getLatitude() + "";
            longitude = location.getLongitude() + "";

            // Only the first fix after off-hook is texted: fixes still queued when sms_send turns
            // true are ignored. A geocoding failure falls through to the error SMS, so each
            // handled fix sends one message either way.
            if (!sms_send) {

                Geocoder gcd = new Geocoder(contextglobal, Locale.getDefault());


                Double latitude_double = Double.parseDouble(latitude);
                Double longitude_double = Double.parseDouble(longitude);


                List<Address> addresses = null;
                try {
                    addresses = gcd.getFromLocation(latitude_double, longitude_double, 1);
                    // Aucune adresse trouvée : envoyer le SMS d'erreur
                    if (addresses == null || addresses.isEmpty())
                        throw new IOException("No address found");
                    // Up to three lines, as many as the address has
                    String address = addresses.get(0).getAddressLine(0);
                    for (int i = 1; i <= Math.min(2, addresses.get(0).getMaxAddressLineIndex()); i++)
                        address += ", " + addresses.get(0).getAddressLine(i);
                    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(contextglobal);
                    //Utilisateur
                    String forename = sharedPrefs.getString("pref_forenameKey", "");
                    String name = sharedPrefs.getString("pref_nameKey", "");
                    final String user = forename + " " + name;

                    SmsManager smsManager = SmsManager.getDefault();
                    // The sms string is filled with the user's name, the joined address and the
                    // fix accuracy in meters.
                    ArrayList<String> parts = smsManager.divideMessage(contextglobal.getResources().getString(R.string.sms, user, address, location.getAccuracy()));
                    smsManager.sendMultipartTextMessage(phone_number_tmp, null, parts, null, null);


                } catch (IOException e) {
                    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(contextglobal);
                    //Utilisateur
                    String forename = sharedPrefs.getString("pref_forenameKey", "");
                    String name = sharedPrefs.getString("pref_nameKey", "");
                    final String user = forename + " " + name;

                    SmsManager smsManager = SmsManager
                            .getDefault();
                    ArrayList<String> parts = smsManager.divideMessage(contextglobal.getResources().getString(R.string.sms_gps_error, user));
                    smsManager.sendMultipartTextMessage(phone_number_tmp, null, parts, null, null);
                    e.printStackTrace();

                }


                // Updates are removed through locationManager before that field is nulled. The
                // call listener is also unregistered, so an off-hook on a later, unrelated call
                // starts nothing.
                locationManager.removeUpdates(this);
                telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
                if (GPS != null)
                    GPS = null;

                if (locationManager != null)
                    locationManager = null;
                sms_send = true;
            }


        }


    }


}

/*
 * Home-screen widget with emergency buttons: tapping the SOS button shows a button for each
 * configured contact for five seconds, and tapping one of those calls that number and then texts
 * it the phone's location. Each contact is a preference string of three delimiter-separated parts,
 * the second a phone number and the third a picture URI. Every click is a broadcast back to this
 * class, handled in onReceive by action name. callAndSmsNow keeps the number, context and managers
 * in static fields. Once the call is off-hook, GPSLocationListener reads them to reverse-geocode a
 * fix and send a single SMS, guarded by sms_send.
 */
package com.solrolin.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetHost;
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

public class WidgetOld extends AppWidgetProvider {
    /**
     * Broadcast action names, one per clickable view; getPendingSelfIntent tags each click with
     * one so onReceive can tell the buttons apart.
     */
    private static final String SOS = "sos";
    private static final String SOS1 = "sos1";
    private static final String SOS2 = "sos2";
    private static final String SOS3 = "sos3";
    private static final String SOS112 = "sos112";
    private static final String SeeHealth = "seehealth";
    private static boolean onglet_info = true;
    private static boolean onglet_sos = false;
    /**
     * Set true once a location SMS has gone out, so later fixes send nothing; cleared again by
     * callAndSmsNow and onUpdate.
     */
    private static boolean sms_send = false;
    /**
     * These statics carry state from callAndSmsNow into the call-state listener and
     * GPSLocationListener, which run later as callbacks and have no other way to reach it.
     */
    static TelephonyManager telephonyManager;
    /**
     * Number being called, reused later as the SMS destination.
     */
    static String phone_number_tmp = "";
    static PhoneStateListener listener;
    static Context contextglobal;
    /**
     * Latest fix as decimal strings, overwritten by each location update.
     */
    public static String latitude = "";
    public static String longitude = "";
    /**
     * Zero distance and zero time ask the provider for updates as often as it produces them.
     */
    private static final long MINIMUM_DISTANCE_CHANGE_FOR_UPDATES = 0; // in Meters
    private static final long MINIMUM_TIME_BETWEEN_UPDATES = 0; // in Miliseconds
    protected static LocationManager locationManager;
    /**
     * Listener of the pending location request, or null after an SMS has been sent; a new off-hook
     * event replaces it.
     */
    static LocationListener GPS = null;

    /**
     * Rebuilds the widget in three steps. First comes a shared update for every instance of this
     * provider. Then each id gets a full layout with its label and clicks, followed by partial
     * updates that add contact pictures and the list adapter.
     */
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        final int N = appWidgetIds.length;

        RemoteViews remoteViews;
        // Ice Cream Sandwich or later gets fragment_main and older devices get old_widget; every
        // method that builds views here makes the same choice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.fragment_main);
        } else {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.old_widget);
        }
        ComponentName watchWidget = new ComponentName(context, WidgetOld.class);
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String forename = sharedPrefs.getString("pref_forenameKey", "");
        String name = sharedPrefs.getString("pref_nameKey", "");

        // With no saved forename the generic label is used; otherwise the label is formatted with
        // forename and name joined by a space, e.g. forename A and name B give "A B".
        if (forename.equals("")) {
            remoteViews.setTextViewText(R.id.SeeHealth, context.getResources().getString(R.string.see_health_widget));
        } else {
            remoteViews.setTextViewText(R.id.SeeHealth, context.getResources().getString(R.string.see_health_widget2, forename + " " + name));
        }

        // Contact buttons start hidden; only the SOS broadcast shows them.
        remoteViews.setViewVisibility(R.id.sos1, View.INVISIBLE);
        remoteViews.setViewVisibility(R.id.sos2, View.INVISIBLE);
        remoteViews.setViewVisibility(R.id.sos3, View.INVISIBLE);
        remoteViews.setViewVisibility(R.id.sos112, View.INVISIBLE);

        TelephonyManager telMan = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The SOS button appears only on a device with a phone radio and a ready SIM; GONE also
        // gives up its layout space.
        if (telMan.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE && telMan.getSimState() == TelephonyManager.SIM_STATE_READY) {
            remoteViews.setViewVisibility(R.id.sos, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.sos, View.GONE);
        }
        // Clicks are bound for the hidden buttons too, so they work as soon as the SOS handler
        // shows them.
        remoteViews.setOnClickPendingIntent(R.id.sos, getPendingSelfIntent(context, SOS));
        remoteViews.setOnClickPendingIntent(R.id.sos1, getPendingSelfIntent(context, SOS1));
        remoteViews.setOnClickPendingIntent(R.id.sos2, getPendingSelfIntent(context, SOS2));
        remoteViews.setOnClickPendingIntent(R.id.sos3, getPendingSelfIntent(context, SOS3));
        remoteViews.setOnClickPendingIntent(R.id.sos112, getPendingSelfIntent(context, SOS112));
        remoteViews.setOnClickPendingIntent(R.id.SeeHealth, getPendingSelfIntent(context, SeeHealth));
        // Keyed by component, so this reaches every instance of this provider, not just the ids
        // passed in.
        appWidgetManager.updateAppWidget(watchWidget, remoteViews);

        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];
            // Per-id views always use old_widget, whatever the SDK level.
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.old_widget);
            if (forename.equals("")) {
                views.setTextViewText(R.id.SeeHealth, context.getResources().getString(R.string.see_health_widget));
            } else {
                views.setTextViewText(R.id.SeeHealth, context.getResources().getString(R.string.see_health_widget2, forename + " " + name));
            }
            views.setOnClickPendingIntent(R.id.sos, getPendingSelfIntent(context, SOS));
            views.setOnClickPendingIntent(R.id.sos1, getPendingSelfIntent(context, SOS1));
            views.setOnClickPendingIntent(R.id.sos2, getPendingSelfIntent(context, SOS2));
            views.setOnClickPendingIntent(R.id.sos3, getPendingSelfIntent(context, SOS3));
            views.setOnClickPendingIntent(R.id.sos112, getPendingSelfIntent(context, SOS112));
            views.setOnClickPendingIntent(R.id.SeeHealth, getPendingSelfIntent(context, SeeHealth));
            // A full update replaces this instance's views; the two partial updates after it merge
            // their actions on top instead of replacing them.
            appWidgetManager.updateAppWidget(appWidgetId, views);
            // Adds the contact pictures and, on newer devices, the list adapter bound to this id.
            appWidgetManager.partiallyUpdateAppWidget(appWidgetId, updateWidgetListView(context, appWidgetId));
            appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);

        }
        // Lets the next location fix send an SMS again.
        sms_send = false;
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Builds a partial view for one widget id: a picture for each contact entry that has all three
     * parts, plus the remote list adapter on Ice Cream Sandwich or later. The result is meant for
     * partiallyUpdateAppWidget, so views it doesn't touch keep their state.
     */
    private RemoteViews updateWidgetListView(Context context, int appWidgetId) {

        RemoteViews remoteViews;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.fragment_main);
        } else {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.old_widget);
        }
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String delimeter = "///pwalpoulet///";
        // The default value has no delimiter, so it splits into one part and fails the length
        // check below.
        String numberOne = sharedPrefs.getString("pref_numberOneKey", "Champ non renseigné");
        String[] texteOne = numberOne.split(delimeter);
        // Needs exactly three parts. split drops trailing empty strings, so a value whose picture
        // part is empty yields two parts and is skipped, leaving the button image unchanged.
        if (texteOne.length == 3) {
            Uri uriPicture = Uri.parse(texteOne[2]);
            Bitmap contactPicture = null;
            try {
                // If the stream can't be opened, the IOException is swallowed and contactPicture
                // stays null; decodeStream also returns null for data it can't decode.
                InputStream picture = context.getContentResolver().openInputStream(uriPicture);
                contactPicture = BitmapFactory.decodeStream(picture);
                picture.close();
            } catch (IOException ignored) {
            }
            remoteViews.setImageViewBitmap(R.id.sos1, contactPicture);
        }

        String numberTwo = sharedPrefs.getString("pref_numberTwoKey", "Champ non renseigné");
        String[] texteTwo = numberTwo.split(delimeter);
        // Same handling as the first entry, for the second button.
        if (texteTwo.length == 3) {
            Uri uriPicture = Uri.parse(texteTwo[2]);
            Bitmap contactPicture = null;
            try {
                InputStream picture = context.getContentResolver().openInputStream(uriPicture);
                contactPicture = BitmapFactory.decodeStream(picture);
                picture.close();
            } catch (IOException ignored) {
            }
            remoteViews.setImageViewBitmap(R.id.sos2, contactPicture);
        }

        String numberThree = sharedPrefs.getString("pref_numberThreeKey", "Champ non renseigné");
        String[] texteThree = numberThree.split(delimeter);
        // Same handling again, for the third button.
        if (texteThree.length == 3) {
            Uri uriPicture = Uri.parse(texteThree[2]);
            Bitmap contactPicture = null;
            try {
                InputStream picture = context.getContentResolver().openInputStream(uriPicture);
                contactPicture = BitmapFactory.decodeStream(picture);
                picture.close();
            } catch (IOException ignored) {
            }
            remoteViews.setImageViewBitmap(R.id.sos3, contactPicture);
        }
        String numberFour = sharedPrefs.getString("pref_numberFourKey", "Champ non renseigné");
        String[] texteFour = numberFour.split(delimeter);
        // The fourth entry feeds the sos112 button.
        if (texteFour.length == 3) {
            Uri uriPicture = Uri.parse(texteFour[2]);
            Bitmap contactPicture = null;
            try {
                InputStream picture = context.getContentResolver().openInputStream(uriPicture);
                contactPicture = BitmapFactory.decodeStream(picture);
                picture.close();
            } catch (IOException ignored) {
            }
            remoteViews.setImageViewBitmap(R.id.sos112, contactPicture);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Service that supplies the list items, with the widget id passed as an extra.
            Intent svcIntent = new Intent(context, WidgetService.class);
            svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // Putting the intent's own URI form into its data makes the intents for different ids
            // unequal, since Intent equality ignores extras; without this, every instance would
            // share one list factory.
            svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));
            remoteViews.setRemoteAdapter(appWidgetId, R.id.listViewWidget, svcIntent);
            // Shown in place of the list while the adapter has no items.
            remoteViews.setEmptyView(R.id.listViewWidget, R.id.empty_view);
        }
        return remoteViews;
    }

    /**
     * Releases each removed id through an AppWidgetHost with host id 0.
     */
    public void onDeleted(Context context, int[] appWidgetId) {
        AppWidgetHost h = new AppWidgetHost(context, 0);
        for (int i : appWidgetId)
            h.deleteAppWidgetId(i);
    }

    @Override
    public void onDisabled(Context context) {

    }

    /**
     * Refreshes every instance of this provider when any one has its options changed. The id
     * passed in is overwritten by the loop, and newOptions is not read.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        ComponentName watchWidget = new ComponentName(context, WidgetOld.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(watchWidget);
        final int N = appWidgetIds.length;
        RemoteViews remoteViews;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.fragment_main);
        } else {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.old_widget);
        }
        // Contacts hidden, and the SOS button shown only with a ready SIM, as in onUpdate.
        remoteViews.setViewVisibility(R.id.sos1, View.INVISIBLE);
        remoteViews.setViewVisibility(R.id.sos2, View.INVISIBLE);
        remoteViews.setViewVisibility(R.id.sos3, View.INVISIBLE);
        remoteViews.setViewVisibility(R.id.sos112, View.INVISIBLE);

        TelephonyManager telMan = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telMan.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE && telMan.getSimState() == TelephonyManager.SIM_STATE_READY) {
            remoteViews.setViewVisibility(R.id.sos, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.sos, View.GONE);
        }
        remoteViews.setOnClickPendingIntent(R.id.sos, getPendingSelfIntent(context, SOS));
        remoteViews.setOnClickPendingIntent(R.id.sos1, getPendingSelfIntent(context, SOS1));
        remoteViews.setOnClickPendingIntent(R.id.sos2, getPendingSelfIntent(context, SOS2));
        remoteViews.setOnClickPendingIntent(R.id.sos3, getPendingSelfIntent(context, SOS3));
        remoteViews.setOnClickPendingIntent(R.id.sos112, getPendingSelfIntent(context, SOS112));

        // Pictures and the adapter are applied one id at a time because the adapter is bound to
        // its id.
        for (int i = 0; i < N; i++) {
            appWidgetId = appWidgetIds[i];
            appWidgetManager.partiallyUpdateAppWidget(appWidgetId, updateWidgetListView(context, appWidgetId));
        }
        // The shared button state goes to all ids in one partial update, merging with what each
        // instance already shows.
        appWidgetManager.partiallyUpdateAppWidget(appWidgetIds, remoteViews);
    }

    public void onEnabled(Context context) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.old_widget);
        remoteViews.setOnClickPendingIntent(R.id.sos, getPendingSelfIntent(context, SOS));


    }

    /**
     * Handles every broadcast for this provider: the system widget actions and the button actions
     * set by getPendingSelfIntent.
     */
    public void onReceive(final Context context, Intent intent) {
        // The superclass routes standard widget broadcasts to onUpdate, onDeleted and the other
        // callbacks before the custom actions below are tested.
        super.onReceive(context, intent);
        String delimeter = "///pwalpoulet///";
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // All four contact entries are split up front because several branches below index into
        // them.
        String numberOne = sharedPrefs.getString("pref_numberOneKey", "Champ non renseigné");
        String[] texteOne = numberOne.split(delimeter);
        String numberTwo = sharedPrefs.getString("pref_numberTwoKey", "Champ non renseigné");
        String[] texteTwo = numberTwo.split(delimeter);
        String numberThree = sharedPrefs.getString("pref_numberThreeKey", "Champ non renseigné");
        String[] texteThree = numberThree.split(delimeter);
        String numberFour = sharedPrefs.getString("pref_numberFourKey", "Champ non renseigné");
        String[] texteFour = numberFour.split(delimeter);
        // SOS button: swap it for the buttons of complete contact entries, then swap back after
        // five seconds.
        if (SOS.equals(intent.getAction())) {
            final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            RemoteViews remoteViews;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.fragment_main);
            } else {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.old_widget);
            }
            final ComponentName watchWidget = new ComponentName(context, WidgetOld.class);


            // A contact button is shown only when its entry has all three parts, so a clicked
            // button always has a number at index 1.
            if (texteOne.length == 3)
                remoteViews.setViewVisibility(R.id.sos1, View.VISIBLE);
            if (texteTwo.length == 3)
                remoteViews.setViewVisibility(R.id.sos2, View.VISIBLE);
            if (texteThree.length == 3)
                remoteViews.setViewVisibility(R.id.sos3, View.VISIBLE);
            if (texteFour.length == 3)
                remoteViews.setViewVisibility(R.id.sos112, View.VISIBLE);

            remoteViews.setViewVisibility(R.id.sos, View.INVISIBLE);
            remoteViews.setOnClickPendingIntent(R.id.sos, getPendingSelfIntent(context, SOS));
            remoteViews.setOnClickPendingIntent(R.id.sos1, getPendingSelfIntent(context, SOS1));
            remoteViews.setOnClickPendingIntent(R.id.sos2, getPendingSelfIntent(context, SOS2));
            remoteViews.setOnClickPendingIntent(R.id.sos3, getPendingSelfIntent(context, SOS3));
            remoteViews.setOnClickPendingIntent(R.id.sos112, getPendingSelfIntent(context, SOS112));
            // A partial update, so the labels and pictures set by onUpdate stay in place.
            appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(watchWidget), remoteViews);
            // The Handler posts to the receiving thread's looper; after 5000 ms the runnable
            // pushes the same RemoteViews with the visibility flipped back.
            new Handler().postDelayed(new Runnable() {

                public void run() {
                    // These later actions override the earlier ones in the same RemoteViews,
                    // hiding the contacts and showing the SOS button again.
                    remoteViews.setViewVisibility(R.id.sos1, View.INVISIBLE);
                    remoteViews.setViewVisibility(R.id.sos2, View.INVISIBLE);
                    remoteViews.setViewVisibility(R.id.sos3, View.INVISIBLE);
                    remoteViews.setViewVisibility(R.id.sos112, View.INVISIBLE);
                    remoteViews.setViewVisibility(R.id.sos, View.VISIBLE);
                    appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(watchWidget), remoteViews);
                }
            }, 5000L);
        }
        // Button to entry: sos1 uses the first, sos2 the second, sos3 the third and sos112 the
        // fourth; part 1 of the entry is the number dialled.
        if (SOS1.equals(intent.getAction())) {
            callAndSmsNow(context, texteOne[1]);
        } else if (SOS2.equals(intent.getAction())) {
            callAndSmsNow(context, texteTwo[1]);
        } else if (SOS3.equals(intent.getAction())) {
            callAndSmsNow(context, texteThree[1]);
        } else if (SOS112.equals(intent.getAction())) {
            callAndSmsNow(context, texteFour[1]);
        }
        if (SeeHealth.equals(intent.getAction())) {
            // Starting an activity from a receiver's context needs FLAG_ACTIVITY_NEW_TASK because
            // there is no calling task to join.
            final Intent i = new Intent(context, Dialog.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
        // Custom refresh action: reruns onUpdate for all current instances, so saved settings
        // reach the widget.
        if (intent.getAction().equals("update_widget")) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName watchWidget = new ComponentName(context, WidgetOld.class);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(watchWidget);
            onUpdate(context, appWidgetManager, appWidgetIds);
        }
    }

    /**
     * Builds a broadcast aimed at this class with the given action. Request code and flags are
     * both 0, so the same action returns the existing PendingIntent. Different actions give
     * different ones, because the action is part of Intent equality.
     */
    protected PendingIntent getPendingSelfIntent(Context context, String action) {
        Intent intent = new Intent(context, getClass());
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    /**
     * Calls the given number directly and arms a call-state listener. When the call goes off-hook,
     * the listener starts a location request whose listener texts the same number, or texts an
     * error at once if no provider is enabled. ACTION_CALL dials without confirmation and needs
     * the CALL_PHONE permission.
     */
    public static void callAndSmsNow(final Context context, String numbers) {
        // A new SOS call may send its own SMS even if an earlier one already did.
        sms_send = false;
        String phone_number = "tel:" + numbers;
        // Kept in a static because the listener callbacks send the SMS to it.
        phone_number_tmp = numbers;
        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(phone_number));
        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(callIntent);
        // Stored statically so GPSLocationListener can unregister the call-state listener after
        // texting.
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        listener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                switch (state) {
                    // Idle and ringing do nothing; the listener stays registered until an SMS is
                    // sent.
                    case TelephonyManager.CALL_STATE_IDLE:
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        // Off-hook means the outgoing call is active or dialling, which is when
                        // location tracking starts.
                        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                        //checking whether GPS is enabled
                        contextglobal = context;
                        // in place of a listener still waiting for a fix
                        if (GPS != null) {
                            locationManager.removeUpdates(GPS);
                        }
                        // A fresh listener each time; GPS points at it so the next off-hook event
                        // can cancel it.
                        GPS = new GPSLocationListener();
                        // GPS is preferred; the network provider is tried only when GPS is
                        // disabled, and with neither enabled the error SMS goes out right away.
                        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        /* Tout est ok : interface OK et GPS OK, on peut poursuivre*/
                            locationManager.requestLocationUpdates(
                                    LocationManager.GPS_PROVIDER,
                                    MINIMUM_TIME_BETWEEN_UPDATES,
                                    MINIMUM_DISTANCE_CHANGE_FOR_UPDATES,
                                    GPS);
                        } else {
                            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                                /* Ok GPS OFF ; on essaie via le réseau*/
                                locationManager.requestLocationUpdates(
                                        LocationManager.NETWORK_PROVIDER,
                                        MINIMUM_TIME_BETWEEN_UPDATES,
                                        MINIMUM_DISTANCE_CHANGE_FOR_UPDATES,
                                        GPS);
                            } else {
                        /* Ok GPS et Réseau OFF ; on envoie juste un SMS*/
                                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(contextglobal);
                                String forename = sharedPrefs.getString("pref_forenameKey", "");
                                String name = sharedPrefs.getString("pref_nameKey", "");

                                // divideMessage splits text longer than one SMS into parts.
                                // sendMultipartTextMessage sends them with no sent or delivery
                                // callbacks, since both intent lists are null.
                                SmsManager smsManager = SmsManager.getDefault();
                                ArrayList<String> parts = smsManager.divideMessage(contextglobal.getResources().getString(R.string.sms_gps_error, forename + " " + name));
                                smsManager.sendMultipartTextMessage(phone_number_tmp, null, parts, null, null);
                                // Texted once: later calls are not this SOS call
                                telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
                            }
                        }
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                }
            }
        };
        // Only call-state changes are delivered to this listener.
        telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Receives fixes from whichever provider callAndSmsNow chose and sends one SMS per SOS call,
     * using the static number, context and managers set there.
     */
    private static class GPSLocationListener implements LocationListener {

        public void onLocationChanged(Location location) {
            latitude = "" + location.getLatitude();
            longitude = "" + location.getLongitude();
            // Only the first fix after the flag is cleared sends anything; the flag is set at the
            // end of this block.
            if (!sms_send) {
                // Reverse geocoding uses the device locale and asks for at most one address.
                Geocoder geocoder = new Geocoder(contextglobal, Locale.getDefault());
                // The strings hold Double.toString output, which parses back to the same value.
                Double lat = Double.parseDouble(latitude);
                Double lon = Double.parseDouble(longitude);
                List<Address> addresses;
                try {
                    addresses = geocoder.getFromLocation(lat, lon, 1);
                    // Aucune adresse trouvée : envoyer le SMS d'erreur
                    if (addresses == null || addresses.isEmpty())
                        throw new IOException("No address found");
                    // Up to three lines, as many as the address has
                    String address = addresses.get(0).getAddressLine(0);
                    for (int i = 1; i <= Math.min(2, addresses.get(0).getMaxAddressLineIndex()); i++) {
                        address += ", " + addresses.get(0).getAddressLine(i);
                    }
                    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(contextglobal);
                    String forename = sharedPrefs.getString("pref_forenameKey", "");
                    String name = sharedPrefs.getString("pref_nameKey", "");
                    SmsManager smsManager = SmsManager.getDefault();
                    // The third format argument is the fix's estimated accuracy radius in meters.
                    ArrayList<String> parts = smsManager.divideMessage(contextglobal.getResources().getString(R.string.sms, forename + " " + name, address, location.getAccuracy()));
                    smsManager.sendMultipartTextMessage(phone_number_tmp, null, parts, null, null);
                } catch (IOException e) {
                    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(contextglobal);
                    String forename = sharedPrefs.getString("pref_forenameKey", "");
                    String name = sharedPrefs.getString("pref_nameKey", "");
                    SmsManager smsManager = SmsManager.getDefault();
                    ArrayList<String> parts = smsManager.divideMessage(contextglobal.getResources().getString(R.string.sms_gps_error, forename + " " + name));
                    smsManager.sendMultipartTextMessage(phone_number_tmp, null, parts, null, null);
                    e.printStackTrace();
                }
                // Stops further fixes and call-state events so later calls don't send another SMS;
                // the statics are nulled so the next SOS call starts from scratch.
                locationManager.removeUpdates(this);
                telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
                if (GPS != null) {
                    GPS = null;
                }
                if (locationManager != null) {
                    locationManager = null;
                }
                sms_send = true;
            }
        }

        /**
         * LocationListener declares these provider callbacks; they are left empty, so provider
         * status changes have no effect here.
         */
        public void onStatusChanged(String s, int i, Bundle b) {
        }

        public void onProviderDisabled(String s) {
        }

        public void onProviderEnabled(String s) {
        }

    }
}

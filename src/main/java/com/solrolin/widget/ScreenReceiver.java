/*
 * Keeps the app widgets registered under MainActivity's component up to date and handles their
 * buttons. Every broadcast first rebuilds the widget through refresh; screen-on, boot and the
 * widget's own click actions then take extra steps. Views are built as RemoteViews from one of two
 * layouts, chosen by API level, and pushed through AppWidgetManager. The list is filled later by a
 * delayed partial update that carries a WidgetService adapter. Four contact slots come from
 * preference values split on a fixed delimiter: the main button shows them for five seconds, and a
 * click on a slot passes its stored number to MainActivity.callAndSmsNow.
 */
package com.solrolin.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.RemoteViews;

import java.io.IOException;
import java.io.InputStream;

public class ScreenReceiver extends BroadcastReceiver {

    /**
     * Static, so it outlives each receiver instance. It starts true, becomes true on screen-off,
     * and becomes false on screen-on or boot.
     */
    public static boolean screenOff = true;
    /**
     * Written on each onReceive from the current configuration. Every orientation leads to the
     * same refresh call, so this value does not change the result.
     */
    private int configOrientation;
    /**
     * Action strings for the click broadcasts this receiver sends to itself. onReceive compares
     * the incoming action against them, so each button's PendingIntent needs its own string.
     */
    private static final String SOS = "sos";
    private static final String SOS1 = "sos1";
    private static final String SOS2 = "sos2";
    private static final String SOS3 = "sos3";
    private static final String SOS112 = "sos112";
    private static final String INFOS_VITAL = "infosvital";

    /**
     * Rebuilds every instance: shows the forename and name from preferences, hides the four
     * contact slots, shows the main button only when telephony is usable, binds all five click
     * broadcasts, and applies this as a full update at once. After time milliseconds it adds the
     * list adapter to each instance through a partial update, so the full update always lands
     * first. The intent argument is not read.
     */
    public void refresh(final Context context, Intent intent, int time) {
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName watchWidget = new ComponentName(context, MainActivity.class);
        final int[] appWidgetIds = appWidgetManager.getAppWidgetIds(watchWidget);
        final int N = appWidgetIds.length;
        RemoteViews remoteViews;
        // ICE_CREAM_SANDWICH and later get fragment_main; older releases get old_widget. The same
        // choice is repeated wherever views are rebuilt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.fragment_main);
        } else {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.old_widget);
        }

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String forename, name, id;
        forename = sharedPrefs.getString("pref_forenameKey", "");
        name = sharedPrefs.getString("pref_nameKey", "");
        // Joined with one space, for example "Ann" and "Lee" give "Ann Lee".
        id = forename + " " + name;
        remoteViews.setTextViewText(R.id.ident, id);

        // INVISIBLE keeps the slots' layout space. Only the SOS action makes them visible.
        remoteViews.setViewVisibility(R.id.sos1, View.INVISIBLE);
        remoteViews.setViewVisibility(R.id.sos2, View.INVISIBLE);
        remoteViews.setViewVisibility(R.id.sos3, View.INVISIBLE);
        remoteViews.setViewVisibility(R.id.sos112, View.INVISIBLE);
        TelephonyManager telMan = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The main button needs a phone radio and a ready SIM. Otherwise GONE removes both the
        // button and its space.
        if (telMan.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE && telMan.getSimState() == TelephonyManager.SIM_STATE_READY) {
            remoteViews.setViewVisibility(R.id.sos, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.sos, View.GONE);
        }

        // Bound on every rebuild because a full update replaces all earlier view settings, click
        // handlers included.
        remoteViews.setOnClickPendingIntent(R.id.sos, getPendingSelfIntent(context, SOS));
        remoteViews.setOnClickPendingIntent(R.id.sos1, getPendingSelfIntent(context, SOS1));
        remoteViews.setOnClickPendingIntent(R.id.sos2, getPendingSelfIntent(context, SOS2));
        remoteViews.setOnClickPendingIntent(R.id.sos3, getPendingSelfIntent(context, SOS3));
        remoteViews.setOnClickPendingIntent(R.id.sos112, getPendingSelfIntent(context, SOS112));

        // new Handler() binds to the calling thread's Looper, which is the main thread in
        // onReceive. With no widgets N is 0 and the runnable does nothing.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                for (int i = 0; i < N; i++) {
                    int appWidgetId = appWidgetIds[i];
                    appWidgetManager.partiallyUpdateAppWidget(appWidgetId, updateWidgetListView(context, appWidgetId));
                }
            }
        }, time);
        // Full update for all instances by component. It runs before the posted runnable because
        // that one is delayed.
        appWidgetManager.updateAppWidget(watchWidget, remoteViews);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        configOrientation = context.getResources().getConfiguration().orientation;
        switch (configOrientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                // Every branch makes the same call. It runs for every action, before the
                // action-specific branches below.
                refresh(context, intent, 250);
                break;

            case Configuration.ORIENTATION_LANDSCAPE:
                refresh(context, intent, 250);
                break;

            default:
                refresh(context, intent, 250);
                break;
        }

        // Screen-off only records state. Screen-on also triggers a second refresh after the
        // unconditional one above.
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            screenOff = true;
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            screenOff = false;
            refresh(context, intent, 250);
        } else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {

            // Boot starts Services, then waits ten seconds before pushing views. The ids are
            // fetched now, so widgets added during the wait are left out.
            screenOff = false;
            final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName watchWidget = new ComponentName(context, MainActivity.class);
            final int[] appWidgetIds = appWidgetManager.getAppWidgetIds(watchWidget);
            Intent intents = new Intent(context, Services.class);
            context.startService(intents);

            new Handler().postDelayed(new Runnable() {
                public void run() {

                    // Same view setup as refresh except the name label, which this partial update
                    // leaves as it was.
                    int N = appWidgetIds.length;
                    RemoteViews remoteViews;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        remoteViews = new RemoteViews(context.getPackageName(), R.layout.fragment_main);
                    } else {
                        remoteViews = new RemoteViews(context.getPackageName(), R.layout.old_widget);
                    }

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

                    // List adapters go first, then the button state for all ids in one partial
                    // update.
                    for (int i = 0; i < N; i++) {
                        int appWidgetId = appWidgetIds[i];
                        appWidgetManager.partiallyUpdateAppWidget(appWidgetId, updateWidgetListView(context, appWidgetId));
                    }

                    appWidgetManager.partiallyUpdateAppWidget(appWidgetIds, remoteViews);
                }
            }, 10000);
        }

        // The main button's action fills each configured slot with its contact picture, shows
        // those slots and hides the main button, then reverts after five seconds. A preference
        // value counts as configured only if it splits into exactly three parts; the third part is
        // read as the picture's content URI.
        if (SOS.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            RemoteViews remoteViews;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.fragment_main);
            } else {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.old_widget);
            }

            ComponentName watchWidget = new ComponentName(context, MainActivity.class);
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            String[] data;
            String delimeter = "///pwalpoulet///";
            Bitmap contactPicture = null;
            Uri uriPicture;
            ContentResolver cr = context.getContentResolver();

            // For example, a value A + delimiter + B + delimiter + C splits into three parts, and
            // C is opened through the ContentResolver. If opening throws IOException the bitmap
            // stays null, and decodeStream returns null for data it cannot decode.
            data = sharedPrefs.getString("pref_numberOneKey", context.getResources().getString(R.string.empty)).split(delimeter);
            if (data.length == 3) {
                uriPicture = Uri.parse(data[2]);
                try {
                    InputStream picture = cr.openInputStream(uriPicture);
                    contactPicture = BitmapFactory.decodeStream(picture);
                    picture.close();
                } catch (IOException e) {
                }
                remoteViews.setImageViewBitmap(R.id.sos1, contactPicture);
            }

            data = sharedPrefs.getString("pref_numberTwoKey", context.getResources().getString(R.string.empty)).split(delimeter);
            if (data.length == 3) {
                uriPicture = Uri.parse(data[2]);
                // Reset so that a failure here cannot reuse the previous slot's picture.
                contactPicture = null;
                try {
                    InputStream picture = cr.openInputStream(uriPicture);
                    contactPicture = BitmapFactory.decodeStream(picture);
                    picture.close();
                } catch (IOException e) {
                }
                remoteViews.setImageViewBitmap(R.id.sos2, contactPicture);
            }

            data = sharedPrefs.getString("pref_numberThreeKey", context.getResources().getString(R.string.empty)).split(delimeter);
            if (data.length == 3) {
                uriPicture = Uri.parse(data[2]);
                contactPicture = null;
                try {
                    InputStream picture = cr.openInputStream(uriPicture);
                    contactPicture = BitmapFactory.decodeStream(picture);
                    picture.close();
                } catch (IOException e) {
                }
                remoteViews.setImageViewBitmap(R.id.sos3, contactPicture);
            }

            data = sharedPrefs.getString("pref_numberFourKey", context.getResources().getString(R.string.empty)).split(delimeter);
            if (data.length == 3) {
                uriPicture = Uri.parse(data[2]);
                contactPicture = null;
                try {
                    InputStream picture = cr.openInputStream(uriPicture);
                    contactPicture = BitmapFactory.decodeStream(picture);
                    picture.close();
                } catch (IOException e) {
                }
                remoteViews.setImageViewBitmap(R.id.sos112, contactPicture);
            }

            // Visibility comes from a second read of the same four preferences, using the same
            // three-part rule.
            data = sharedPrefs.getString("pref_numberOneKey", context.getResources().getString(R.string.empty)).split(delimeter);
            if (data.length == 3) {
                remoteViews.setViewVisibility(R.id.sos1, View.VISIBLE);
            }

            data = sharedPrefs.getString("pref_numberTwoKey", context.getResources().getString(R.string.empty)).split(delimeter);
            if (data.length == 3) {
                remoteViews.setViewVisibility(R.id.sos2, View.VISIBLE);
            }

            data = sharedPrefs.getString("pref_numberThreeKey", context.getResources().getString(R.string.empty)).split(delimeter);
            if (data.length == 3) {
                remoteViews.setViewVisibility(R.id.sos3, View.VISIBLE);
            }

            data = sharedPrefs.getString("pref_numberFourKey", context.getResources().getString(R.string.empty)).split(delimeter);
            if (data.length == 3) {
                remoteViews.setViewVisibility(R.id.sos112, View.VISIBLE);
            }

            // Hidden while the slots are shown; the delayed runnable below shows it again.
            remoteViews.setViewVisibility(R.id.sos, View.INVISIBLE);

            remoteViews.setOnClickPendingIntent(R.id.sos, getPendingSelfIntent(context, SOS));
            remoteViews.setOnClickPendingIntent(R.id.sos1, getPendingSelfIntent(context, SOS1));
            remoteViews.setOnClickPendingIntent(R.id.sos2, getPendingSelfIntent(context, SOS2));
            remoteViews.setOnClickPendingIntent(R.id.sos3, getPendingSelfIntent(context, SOS3));
            remoteViews.setOnClickPendingIntent(R.id.sos112, getPendingSelfIntent(context, SOS112));
            // A partial update, so the name label and list adapter set by refresh stay in place.
            appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(watchWidget), remoteViews);

            // After 5000 ms the same RemoteViews object is changed and resent, hiding the slots
            // and restoring the main button. The bitmaps stay set but unseen.
            new Handler().postDelayed(new Runnable() {
                public void run() {

                    remoteViews.setViewVisibility(R.id.sos1, View.INVISIBLE);
                    remoteViews.setViewVisibility(R.id.sos2, View.INVISIBLE);
                    remoteViews.setViewVisibility(R.id.sos3, View.INVISIBLE);
                    remoteViews.setViewVisibility(R.id.sos112, View.INVISIBLE);
                    remoteViews.setViewVisibility(R.id.sos, View.VISIBLE);
                    appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(watchWidget), remoteViews);
                }
            }, 5000);
        }

        // Runs for every action. All four entries are read even though at most one is used.
        String[] data1;
        String[] data2;
        String[] data3;
        String[] data4;
        String delimeter = "///pwalpoulet///";
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        data1 = sharedPrefs.getString("pref_numberOneKey", context.getResources().getString(R.string.empty)).split(delimeter);
        data2 = sharedPrefs.getString("pref_numberTwoKey", context.getResources().getString(R.string.empty)).split(delimeter);
        data3 = sharedPrefs.getString("pref_numberThreeKey", context.getResources().getString(R.string.empty)).split(delimeter);
        data4 = sharedPrefs.getString("pref_numberFourKey", context.getResources().getString(R.string.empty)).split(delimeter);

        // Each slot action calls and texts through MainActivity.callAndSmsNow with part 1 of its
        // entry, so that entry must split into at least two parts.
        if (SOS1.equals(intent.getAction())) {
            MainActivity.callAndSmsNow(context, data1[1]);
        } else if (SOS2.equals(intent.getAction())) {
            MainActivity.callAndSmsNow(context, data2[1]);
        } else if (SOS3.equals(intent.getAction())) {
            MainActivity.callAndSmsNow(context, data3[1]);
        } else if (SOS112.equals(intent.getAction())) {
            MainActivity.callAndSmsNow(context, data4[1]);
        }
    }

    /**
     * Builds a view set that only attaches the WidgetService adapter to listViewWidget for one
     * widget id, with empty_view shown while the list has no items. Callers apply it as a partial
     * update.
     */
    private RemoteViews updateWidgetListView(Context context, int appWidgetId) {
        RemoteViews remoteViews;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.fragment_main);
        } else {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.old_widget);
        }

        Intent svcIntent = new Intent(context, WidgetService.class);

        svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Using the intent's own URI form as its data makes the intent differ per widget id,
        // because intent equality ignores extras. Without it, every widget could share one
        // adapter.
        svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));
        remoteViews.setRemoteAdapter(appWidgetId, R.id.listViewWidget, svcIntent);
        remoteViews.setEmptyView(R.id.listViewWidget, R.id.empty_view);

        return remoteViews;
    }

    /**
     * Returns a broadcast to this receiver that carries the given action. With request code 0 and
     * no flags, these PendingIntents differ only by action, which is why each button has its own
     * action string.
     */
    protected PendingIntent getPendingSelfIntent(Context context, String action) {
        Intent intent = new Intent(context, getClass());
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }
}

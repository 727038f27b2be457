/*
 * Drives the two home-screen widget providers, MainActivity and WidgetOld, through Robolectric's
 * AppWidgetManager. The tests call their onReceive and onAppWidgetOptionsChanged directly with
 * each action, then read the view kept for each widget id. Before each test the phone is GSM with
 * a ready SIM, and a forename and name are stored, which the widgets show. The SOS tests store
 * contacts under the number preferences. The call tests set the call state to off-hook and feed a
 * location fix, then check the SMS text. The last two tests check that Services and ScreenReceiver
 * refresh the widget and schedule the alarm.
 */
package com.solrolin.widget;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSmsManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home-screen widgets, the SOS call and SMS, Services and ScreenReceiver. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /**
     * Five fields joined by "///" and stored as is under the number preferences. The third field
     * is the number that lastSms checks each SMS against, and the last is a drawable resource URI
     * whose image JOHNDOE identifies.
     */
    private static final String MARIE = "Marie Dupont///pwalpoulet///0612345678///pwalpoulet///android.resource://com.solrolin.widget/drawable/johndoe";
    /**
     * The colour of the pixel that firstPhoto reads from that drawable.
     */
    private static final int JOHNDOE = 0xFF757575;

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Its shadow creates the widgets and keeps each one's latest views, which widget() reads back.
     */
    private final AppWidgetManager widgets = AppWidgetManager.getInstance(app);
    private final TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
    private final LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    @Before
    public void phone() {
        // A GSM phone with a ready SIM lets the SOS button show; the first test checks the
        // opposite case by removing the SIM.
        shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        // The widgets join these two preferences with a space into the identity text.
        prefs.edit().putString("pref_forenameKey", "Marie").putString("pref_nameKey", "Dupont").commit();
        // as a launcher that builds a widget again from its last full update, when the phone turns
        shadowOf(widgets).setAlwaysRecreateViewsDuringUpdate(true);
    }

    private View widget(int id) {
        return shadowOf(widgets).getViewFor(id);
    }

    private static int visibility(View widget, int id) {
        return widget.findViewById(id).getVisibility();
    }

    /** The widget shows the user's name and its SOS button answers a tap. */
    private void assertConfigured(int id) {
        // This check also runs after SOS, resizes and refreshes, so each of those must leave a
        // full update that keeps the name and the click handler.
        assertEquals("Marie Dupont", text(widget(id), R.id.ident));
        assertTrue(widget(id).findViewById(R.id.sos).hasOnClickListeners());
    }

    /** The colour of the first contact's photo, which tells MARIE's from the nopic placeholder. */
    private static int firstPhoto(View widget) {
        return ((BitmapDrawable) ((ImageView) widget.findViewById(R.id.sos1)).getDrawable()).getBitmap().getPixel(24, 24);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static Intent action(String action) {
        return new Intent(action);
    }

    private String lastSms() {
        // Reads the last multipart SMS that the shadow recorded, asserts it went to the number in
        // MARIE, and joins its parts into one string; it throws if no SMS was sent.
        ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("0612345678", sms.getDestinationAddress());
        return String.join("", sms.getParts());
    }

    private void fix(String provider, double latitude, double longitude) {
        Location fix = new Location(provider);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // The accuracy of 12 appears in the expected SMS text. Idling the main looper delivers the
        // fix to listeners registered on that thread.
        fix.setAccuracy(12);
        fix.setTime(System.currentTimeMillis());
        shadowOf(location).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newWidgetShowsTheUserAndTheSosButtonOnlyWithAReadySim() {
        // createWidget runs the provider's update for the new id. With a ready SIM the SOS button
        // shows, and the contact buttons stay hidden until SOS is pressed.
        int id = shadowOf(widgets).createWidget(MainActivity.class, R.layout.fragment_main);
        assertConfigured(id);
        assertEquals(View.VISIBLE, visibility(widget(id), R.id.sos));
        assertEquals(View.INVISIBLE, visibility(widget(id), R.id.sos1));

        // Without a SIM a new widget hides the SOS button completely, as GONE and not INVISIBLE.
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        int noSim = shadowOf(widgets).createWidget(MainActivity.class, R.layout.fragment_main);
        assertEquals(View.GONE, visibility(widget(noSim), R.id.sos));
    }

    @Test
    public void sosShowsTheSetContactsForFiveSeconds() {
        // Contacts one and three are set and two is left empty, so SOS reveals only sos1 and sos3
        // and hides the SOS button while they show.
        prefs.edit().putString("pref_numberOneKey", MARIE).putString("pref_numberThreeKey", MARIE).commit();
        int id = shadowOf(widgets).createWidget(MainActivity.class, R.layout.fragment_main);

        new MainActivity().onReceive(app, action("sos"));
        assertEquals(View.INVISIBLE, visibility(widget(id), R.id.sos));
        assertEquals(View.VISIBLE, visibility(widget(id), R.id.sos1));
        assertEquals(View.INVISIBLE, visibility(widget(id), R.id.sos2));
        assertEquals(View.VISIBLE, visibility(widget(id), R.id.sos3));
        assertEquals(JOHNDOE, firstPhoto(widget(id)));

        // After five seconds of main-looper time the contacts hide again, and the widget returns
        // to its configured state with the SOS button back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.VISIBLE, visibility(widget(id), R.id.sos));
        assertEquals(View.INVISIBLE, visibility(widget(id), R.id.sos1));
        assertConfigured(id);
    }

    @Test
    public void resizingAWidgetKeepsWhatItShows() {
        int id = shadowOf(widgets).createWidget(MainActivity.class, R.layout.fragment_main);
        int old = shadowOf(widgets).createWidget(WidgetOld.class, R.layout.old_widget);
        // A resize reaches each provider as onAppWidgetOptionsChanged, and an empty Bundle is
        // enough for it to redraw; both widgets must keep their text afterwards.
        new MainActivity().onAppWidgetOptionsChanged(app, widgets, id, new Bundle());
        new WidgetOld().onAppWidgetOptionsChanged(app, widgets, old, new Bundle());
        assertConfigured(id);
        assertEquals("Informations de santé de Marie Dupont", text(widget(old), R.id.SeeHealth));
    }

    @Test
    public void widgetServiceListsTheFilledHealthFields() {
        prefs.edit().putString("pref_genderKey", "Femme").putString("pref_addressKey", "1 rue de Rivoli")
                .putString("pref_countryKey", "France").putBoolean("pref_donorKey", true).commit();
        // Only the three filled fields become rows: gender, donor status shown as the isDonnor
        // string, and the address joined to the country with a comma. Building the list also
        // starts Services.
        WidgetService service = Robolectric.setupService(WidgetService.class);
        RemoteViewsService.RemoteViewsFactory list = service.onGetViewFactory(new Intent(app, WidgetService.class));
        list.onDataSetChanged();

        assertEquals(3, list.getCount());
        View sexe = list.getViewAt(0).apply(app, null);
        assertEquals(app.getString(R.string.widget_sexe), text(sexe, R.id.heading));
        assertEquals("Femme", text(sexe, R.id.content));
        assertEquals(app.getString(R.string.isDonnor), text(list.getViewAt(1).apply(app, null), R.id.content));
        assertEquals("1 rue de Rivoli, France", text(list.getViewAt(2).apply(app, null), R.id.content));
        assertEquals(Services.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void updateWidgetRefreshesBothWidgets() {
        int id = shadowOf(widgets).createWidget(MainActivity.class, R.layout.fragment_main);
        int old = shadowOf(widgets).createWidget(WidgetOld.class, R.layout.old_widget);
        // Names changed after the widgets were created show on each widget only once update_widget
        // reaches its provider.
        prefs.edit().putString("pref_forenameKey", "Paul").putString("pref_nameKey", "Martin").commit();

        new MainActivity().onReceive(app, action("update_widget"));
        new WidgetOld().onReceive(app, action("update_widget"));
        assertEquals("Paul Martin", text(widget(id), R.id.ident));
        assertEquals("Informations de santé de Paul Martin", text(widget(old), R.id.SeeHealth));
    }

    @Test
    public void oldWidgetShowsOnlyTheSetContactsOnSosAndSeeHealthOpensTheHealthSummary() {
        prefs.edit().putString("pref_numberOneKey", MARIE).commit();
        int old = shadowOf(widgets).createWidget(WidgetOld.class, R.layout.old_widget);
        // On WidgetOld the three contacts and sos112 all start hidden. With only contact one set,
        // SOS reveals sos1 alone, and sos112 stays hidden as well.
        int[] contacts = {R.id.sos1, R.id.sos2, R.id.sos3, R.id.sos112};
        for (int contact : contacts) {
            assertEquals(View.INVISIBLE, visibility(widget(old), contact));
        }
        new WidgetOld().onReceive(app, action("sos"));
        for (int contact : contacts) {
            assertEquals(contact == R.id.sos1 ? View.VISIBLE : View.INVISIBLE, visibility(widget(old), contact));
        }
        assertEquals(JOHNDOE, firstPhoto(widget(old)));
        assertEquals("Informations de santé de Marie Dupont", text(widget(old), R.id.SeeHealth));

        // seehealth starts Dialog through the application context, where the shadow records it.
        new WidgetOld().onReceive(app, action("seehealth"));
        assertEquals(Dialog.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aContactButtonCallsThenTextsThePositionWhenTheCallGoesOffHook() {
        prefs.edit().putString("pref_numberOneKey", MARIE).commit();
        // Contact button 1 first starts ACTION_CALL to the tel: URI of MARIE's number. The SMS
        // goes out only once the call is off-hook and a GPS fix arrives, and its text holds an
        // address for those coordinates and the 12 m accuracy.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        new MainActivity().onReceive(app, action("sos1"));
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0612345678", call.getDataString());

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        fix(LocationManager.GPS_PROVIDER, 48.8566, 2.3522);
        assertEquals("URGENCE : Marie Dupont a besoin d'aide. Position : Place de l'Hôtel de Ville, 75004 Paris, France (précision 12 m)",
                lastSms());
    }

    @Test
    public void withNoAddressOrNoLocationProviderTheTextSaysThePositionIsUnknown() {
        // The expected text is the sms_gps_error string formatted with the full name.
        String unknown = app.getString(R.string.sms_gps_error, "Marie Dupont");
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Here only the network provider is on, and the fix at 45, -30 yields no address, so the
        // text still says the position is unknown.
        WidgetOld.callAndSmsNow(app, "0612345678");
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        fix(LocationManager.NETWORK_PROVIDER, 45.0, -30.0);
        assertEquals(unknown, lastSms());

        // With no provider enabled, each widget's callAndSmsNow sends the unknown-position text as
        // soon as the call goes off-hook, without waiting for a fix. Each round resets the call
        // state to idle so that off-hook is a fresh change, and clears the last SMS so the assert
        // reads only that round's message.
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        for (int widget = 0; widget < 2; widget++) {
            shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
            if (widget == 0) {
                MainActivity.callAndSmsNow(app, "0612345678");
            } else {
                WidgetOld.callAndSmsNow(app, "0612345678");
            }
            shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
            shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
            assertEquals(unknown, lastSms());
        }

        // the next call, not an SOS one, texts nobody
        shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // A fresh off-hook with no callAndSmsNow before it leaves the cleared SMS record empty.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());
    }

    @Test
    public void servicesRegistersScreenReceiverSoTheScreenRefreshesTheWidgetAndSetsTheAlarm() {
        int id = shadowOf(widgets).createWidget(MainActivity.class, R.layout.fragment_main);
        // ACTION_SCREEN_ON reaches only receivers registered at runtime, so the refresh below
        // depends on Services having registered ScreenReceiver. The 250 ms of looper time let that
        // refresh run.
        Robolectric.setupService(Services.class);
        prefs.edit().putString("pref_forenameKey", "Paul").commit();

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        // The new forename joins the unchanged name, and the SOS button keeps its click handler
        // after the refresh.
        assertEquals("Paul Dupont", text(widget(id), R.id.ident));
        assertTrue(widget(id).findViewById(R.id.sos).hasOnClickListeners());

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        // The alarm repeats with a one-day interval, and its PendingIntent targets AlarmReceiver,
        // the receiver that UpdateTest's alarm checks drive.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void screenReceiverStartsServicesAtBootAndRefreshesTheWidget() {
        int id = shadowOf(widgets).createWidget(MainActivity.class, R.layout.fragment_main);
        // At boot no Services is running; ScreenReceiver starts it and refreshes the widget, and
        // ten seconds of looper time let any posted work run.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(Services.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertConfigured(id);
    }
}

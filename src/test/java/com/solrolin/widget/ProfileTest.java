/*
 * Robolectric tests of both settings screens and the health summary, driven through real list rows
 * and dialogs against a stub contacts provider. tap finds a preference's row by key and clicks it,
 * and edit types into the EditTextPreference dialog and presses OK. pick answers the ACTION_PICK
 * request with a contact's URI. The tests then check the summaries, the values stored in the
 * default shared preferences, and the broadcast that refreshes a widget. Judging by the expected
 * values, the stub's contact 1 has a photo, contact 2 has none and contact 3 has no phone number.
 */
package com.solrolin.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.widget.ListView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.ContactsProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The health profile, the emergency contacts and the health summary. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The store both settings screens write to and the summary screen reads from.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void contacts() {
        // Registers the stub under the real contacts authority, so the screens' ContentResolver
        // queries reach it.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
    }

    /** Taps the row of that preference in the settings list. */
    private static Preference tap(Activity settings, String key) {
        // Searches the list adapter rather than the preference tree. A preference that has no
        // visible row therefore fails the test with its key. idle lets work the click posted, such
        // as opening a dialog, run before returning.
        ListView list = (ListView) settings.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return (Preference) item;
            }
        }
        // fail throws, so the null return is never reached.
        fail(key);
        return null;
    }

    /** Types a value into the field's dialog and confirms it. */
    private static Preference edit(Activity settings, String key, String value) {
        // Only for EditTextPreference keys, since the cast fails on any other kind.
        EditTextPreference field = (EditTextPreference) tap(settings, key);
        field.getEditText().setText(value);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle lets the change listeners run, along with the broadcast the tests then read, before
        // the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
        return field;
    }

    /** The contact picker's answer: the picked contact. */
    private static void pick(Activity settings, String key, long contactId) {
        tap(settings, key);
        // The screen must have asked for a result with ACTION_PICK. The answer's data is the
        // contacts URI with the id appended as its last segment.
        Intent picker = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "" + contactId)));
    }

    private Intent lastBroadcast() {
        // Only the latest broadcast counts. If nothing was sent, get(-1) throws instead of
        // returning null.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    /**
     * On the newer screen, editing the name sends update_widget to MainActivity. Picking contact 1
     * stores one string holding display name, number and photo URI between the separators shown,
     * and the row's title and summary then show name and number.
     */
    @Test
    public void settingsScreenEditsTheProfileAndPicksAContactForTheNewWidget() {
        PrefsActivity settings = Robolectric.setupActivity(PrefsActivity.class);
        Preference name = edit(settings, "pref_nameKey", "Dupont");
        assertEquals("Dupont", name.getSummary());
        assertEquals("Dupont", prefs.getString("pref_nameKey", null));
        assertEquals("update_widget", lastBroadcast().getAction());
        assertEquals(MainActivity.class.getName(), lastBroadcast().getComponent().getClassName());

        pick(settings, "pref_numberOneKey", 1);
        assertEquals("Marie Dupont///pwalpoulet///0612345678///pwalpoulet///content://com.android.contacts/contacts/1/photo",
                prefs.getString("pref_numberOneKey", null));
        Preference contact = ((PrefsFragment) settings.getFragmentManager().findFragmentById(android.R.id.content))
                .findPreference("pref_numberOneKey");
        assertEquals("Marie Dupont", contact.getTitle());
        assertEquals("0612345678", contact.getSummary());
    }

    @Test
    public void oldSettingsScreenEditsTheProfileAndPicksAContactForTheOldWidget() {
        PreferenceActivityOldVersions settings = Robolectric.setupActivity(PreferenceActivityOldVersions.class);
        // An empty contact slot shows the tap-to-pick prompt as its summary.
        assertEquals("Touchez pour choisir un contact", settings.findPreference("pref_numberFourKey").getSummary());
        Preference blood = edit(settings, "pref_bloodKey", "O+");
        assertEquals("O+", blood.getSummary());
        // The old screen's refresh goes to WidgetOld instead of MainActivity.
        assertEquals(WidgetOld.class.getName(), lastBroadcast().getComponent().getClassName());

        // Contact 2 has no photo, so the photo part of the stored string falls back to the nopic
        // drawable's resource URI.
        pick(settings, "pref_numberTwoKey", 2);
        assertEquals("Paul Martin///pwalpoulet///0698765432///pwalpoulet///android.resource://com.solrolin.widget/drawable/nopic",
                prefs.getString("pref_numberTwoKey", null));
        assertEquals("Paul Martin", settings.findPreference("pref_numberTwoKey").getTitle());
        assertEquals("0698765432", settings.findPreference("pref_numberTwoKey").getSummary());
    }

    /** The phone's contacts, where the lookup by number misses, as it can for a number it has not indexed. */
    public static class ContactsWithoutLookup extends ContactsProvider {
        /**
         * Answers phone_lookup queries with an empty cursor and forwards every other path to the
         * stub, so only the lookup by number misses.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return uri.getPathSegments().get(0).equals("phone_lookup") ? new MatrixCursor(projection)
                    : super.query(uri, projection, selection, selectionArgs, sortOrder);
        }
    }

    @Test
    public void bothSettingsScreensKeepThePickedContactsPhotoWhenTheLookupByNumberMisses() {
        // Registered after the @Before stub, so this provider is the one queried for the rest of
        // the test.
        Robolectric.setupContentProvider(ContactsWithoutLookup.class, ContactsContract.AUTHORITY);
        // Even without the lookup, both screens must store the photo URI from the picked contact
        // itself, giving the same string as the normal path.
        String marie = "Marie Dupont///pwalpoulet///0612345678///pwalpoulet///content://com.android.contacts/contacts/1/photo";
        pick(Robolectric.setupActivity(PrefsActivity.class), "pref_numberOneKey", 1);
        assertEquals(marie, prefs.getString("pref_numberOneKey", null));
        pick(Robolectric.setupActivity(PreferenceActivityOldVersions.class), "pref_numberFourKey", 1);
        assertEquals(marie, prefs.getString("pref_numberFourKey", null));
    }

    @Test
    public void donorCheckboxSummarySaysWhetherTheUserIsADonor() {
        PreferenceActivityOldVersions settings = Robolectric.setupActivity(PreferenceActivityOldVersions.class);
        Preference donor = settings.findPreference("pref_donorKey");
        // Each tap toggles the checkbox, and the summary follows the new value in both directions.
        assertEquals(app.getString(R.string.isntDonnor), donor.getSummary());
        tap(settings, "pref_donorKey");
        assertEquals(app.getString(R.string.isDonnor), donor.getSummary());
        tap(settings, "pref_donorKey");
        assertEquals(app.getString(R.string.isntDonnor), donor.getSummary());
    }

    /**
     * Contact 3 has no phone number: a toast names the contact, and the key is never written, so
     * contains stays false.
     */
    @Test
    public void aContactWithoutPhoneShowsErrorTelAndIsNotStored() {
        PrefsActivity settings = Robolectric.setupActivity(PrefsActivity.class);
        pick(settings, "pref_numberThreeKey", 3);
        assertEquals("Louise Bernard n'a pas de numéro de téléphone", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.contains("pref_numberThreeKey"));
    }

    @Test
    public void healthSummaryShowsTheFilledFieldsAndRemovesTheEmptyOnes() {
        // commit writes synchronously, so the summary screen reads these values at setup.
        prefs.edit().putString("pref_nameKey", "Dupont").putString("pref_forenameKey", "Marie")
                .putString("pref_addressKey", "1 rue de Rivoli").putString("pref_countryKey", "France")
                .putString("pref_bloodKey", "O+").putBoolean("pref_donorKey", true).commit();
        // Dialog resolves to the app's own summary activity, not android.app.Dialog, which is not
        // imported.
        Dialog summary = Robolectric.setupActivity(Dialog.class);
        // Filled values are joined per row: name and forename with a space, address and country
        // with a comma and a space.
        assertEquals("Dupont Marie", summary.findPreference("pref_nameFirstNameKey").getSummary());
        assertEquals("1 rue de Rivoli, France", summary.findPreference("pref_addressAndoid2Key").getSummary());
        assertEquals("O+", summary.findPreference("pref_bloodAndoid2Key").getSummary());
        assertEquals(app.getString(R.string.isDonnor), summary.findPreference("pref_donorAndoid2Key").getSummary());
        // Rows whose preference was never set, here pref_sexeAndoid2Key and
        // pref_assuNumberAndoid2Key, are removed from the screen rather than shown empty.
        assertNull(summary.findPreference("pref_sexeAndoid2Key"));
        assertNull(summary.findPreference("pref_assuNumberAndoid2Key"));
    }
}

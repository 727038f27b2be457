/*
 * Shows a profile screen built from an XML preference resource and stored in the default
 * SharedPreferences, made of text preferences, one donor checkbox and four contact slots. On
 * creation it fills every summary from storage, then attaches change listeners that copy each new
 * value into its summary and click listeners that open the system contact picker with request
 * codes 1 to 4. onActivityResult resolves the picked contact's name, first phone number and photo,
 * stores them as one delimited string under the slot's key and updates that slot's title, summary
 * and icon. Each change ends in sendBroad, which sends an intent with the action "update_widget".
 */
package com.solrolin.widget;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

/**
 * The fragment keeps no fields; all state lives in the default SharedPreferences and in each
 * Preference's title, summary and icon, so reopening the screen rebuilds the display purely from
 * storage through updateSummaries.
 */
public class PrefsFragment extends PreferenceFragment
{

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The XML must be inflated before updateSummaries and the findPreference calls below,
        // because findPreference can only return preferences that already exist in the hierarchy.
        super.onCreate(savedInstanceState);
        /** Paramétrage du fichier XML destinataire des options  */
        addPreferencesFromResource(R.xml.preference_scenario1);
        /** Mise a jour du resume des options */
        updateSummaries();

        // All listener setup shares one try, so if a key is absent from the XML the null returned
        // by findPreference throws, every later listener stays unattached, and the user gets the
        // error_maj toast.
        try {

            findPreference("pref_nameKey").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
            {
                // The listener runs before the new value is persisted, so the summary is taken
                // from newValue rather than re-read from storage; returning true lets the
                // framework save it.
                public boolean onPreferenceChange(Preference preference, Object newValue)
                {
                    /** Mise a jour du resume */
                    preference.setSummary(newValue.toString());
                    sendBroad();
                    return true;
                }
            });
            findPreference("pref_forenameKey").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
            {
                public boolean onPreferenceChange(Preference preference, Object newValue)
                {
                    /** Mise a jour du resume */
                    preference.setSummary(newValue.toString());
                    sendBroad();
                    return true;
                }
            });
            findPreference("pref_birthdateKey").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
            {
                public boolean onPreferenceChange(Preference preference, Object newValue)
                {
                    /** Mise a jour du resume */
                    preference.setSummary(newValue.toString());
                    sendBroad();
                    return true;
                }
            });
            findPreference("pref_genderKey").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
            {
                public boolean onPreferenceChange(Preference preference, Object newValue)
                {
                    /** Mise a jour du resume */
                    preference.setSummary(newValue.toString());
                    sendBroad();
                    return true;
                }
            });
            findPreference("pref_addressKey").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
            {
                public boolean onPreferenceChange(Preference preference, Object newValue)
                {
                    /** Mise a jour du resume */
                    preference.setSummary(newValue.toString());
                    sendBroad();
                    return true;
                }
            });
            findPreference("pref_countryKey").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
            {
                public boolean onPreferenceChange(Preference preference, Object newValue)
                {
                    /** Mise a jour du resume */
                    preference.setSummary(newValue.toString());
                    sendBroad();
                    return true;
                }
            });
            findPreference("pref_bloodKey").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
            {
                public boolean onPreferenceChange(Preference preference, Object newValue)
                {
                    /** Mise a jour du resume */
                    preference.setSummary(newValue.toString());
                    sendBroad();
                    return true;
                }
            });
            findPreference("pref_donorKey").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
            {
                public boolean onPreferenceChange(Preference preference, Object newValue)
                {
                    /** Mise a jour du resume */
                    if(newValue.toString().contentEquals("true")){
                        // For a checkbox preference newValue is a Boolean, so toString gives
                        // "true" or "false"; the summary shows the localized isDonnor or
                        // isntDonnor text instead of the raw flag, matching what updateSummaries
                        // shows on load.
                        String val = getResources().getString(R.string.isDonnor);
                        findPreference("pref_donorKey").setSummary( val );
                    } else {
                        String val = getResources().getString(R.string.isntDonnor);
                        findPreference("pref_donorKey").setSummary( val );
                    }
                    sendBroad();
                    return true;
                }
            });
            findPreference("pref_pathologyKey").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
            {
                public boolean onPreferenceChange(Preference preference, Object newValue)
                {
                    /** Mise a jour du resume */
                    preference.setSummary(newValue.toString());
                    sendBroad();
                    return true;
                }
            });
            findPreference("pref_allergiesKey").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
            {
                public boolean onPreferenceChange(Preference preference, Object newValue)
                {
                    /** Mise a jour du resume */
                    preference.setSummary(newValue.toString());
                    sendBroad();
                    return true;
                }
            });
            findPreference("pref_treatmentKey").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
            {
                public boolean onPreferenceChange(Preference preference, Object newValue)
                {
                    /** Mise a jour du resume */
                    preference.setSummary(newValue.toString());
                    sendBroad();
                    return true;
                }
            });
            findPreference("pref_assuranceNameKey").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
            {
                public boolean onPreferenceChange(Preference preference, Object newValue)
                {
                    /** Mise a jour du resume */
                    preference.setSummary(newValue.toString());
                    sendBroad();
                    return true;
                }
            });
            findPreference("pref_assuranceNumberKey").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
            {
                public boolean onPreferenceChange(Preference preference, Object newValue)
                {
                    /** Mise a jour du resume */
                    preference.setSummary(newValue.toString());
                    sendBroad();
                    return true;
                }
            });





            /**
             * Bouton Person a contacter 1
             */
            findPreference("pref_numberOneKey").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                // ACTION_PICK on the contacts URI opens the system contact picker; starting it
                // from the fragment sends the result back to this fragment's onActivityResult,
                // where request code 1 selects the pref_numberOneKey branch.
                @Override
                public boolean onPreferenceClick(Preference preference) {
                /**
                 * Objet permettant de lancer une activite
                 */
                /** Ouverture d'une activite systeme */
                    Intent i = new Intent(Intent.ACTION_PICK,
                            ContactsContract.Contacts.CONTENT_URI);
                /** Redirection vers une sous fonction */
                    startActivityForResult(i, 1);
                    // Returning true marks the click as handled, so the preference does no further
                    // default click handling.
                    return true;
                }
            });
        /**
         * Bouton Person a contacter 2
         */
            findPreference("pref_numberTwoKey").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                // Request code 2 ties the picked contact to the pref_numberTwoKey branch in
                // onActivityResult.
                @Override
                public boolean onPreferenceClick(Preference preference) {
                /**
                 * Objet permettant de lancer une activite
                 */
                /** Ouverture d'une activite systeme */
                    Intent i = new Intent(Intent.ACTION_PICK,
                            ContactsContract.Contacts.CONTENT_URI);
                /** Redirection vers une sous fonction */
                    startActivityForResult(i, 2);
                    return true;
                }
            });
        /**
         * Bouton Person a contacter 3
         */
            findPreference("pref_numberThreeKey").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                // Request code 3 ties the picked contact to the pref_numberThreeKey branch in
                // onActivityResult.
                @Override
                public boolean onPreferenceClick(Preference preference) {
                /**
                 * Objet permettant de lancer une activite
                 */
                /** Ouverture d'une activite systeme */
                    Intent i = new Intent(Intent.ACTION_PICK,
                            ContactsContract.Contacts.CONTENT_URI);
                /** Redirection vers une sous fonction */
                    startActivityForResult(i, 3);
                    return true;
                }
            });
        /**
         * Bouton Person a contacter 4
         */
            findPreference("pref_numberFourKey").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                // Request code 4 ties the picked contact to the pref_numberFourKey branch in
                // onActivityResult.
                @Override
                public boolean onPreferenceClick(Preference preference) {
                /**
                 * Objet permettant de lancer une activite
                 */
                /** Ouverture d'une activite systeme */
                    Intent i = new Intent(Intent.ACTION_PICK,
                            ContactsContract.Contacts.CONTENT_URI);
                /** Redirection vers une sous fonction */
                    startActivityForResult(i, 4);
                    return true;
                }
            });
        } catch (Exception e) {
            // Any setup failure is only logged and reported by toast; summaries filled earlier by
            // updateSummaries stay as they are.
            e.printStackTrace();
            Toast.makeText(getActivity(), getResources().getString(R.string.error_maj), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called after every stored change, both from the change listeners and from each contact
     * branch of onActivityResult.
     */
    public void sendBroad(){
        // The intent names the MainActivity component explicitly and carries the action
        // "update_widget" with no extras.
        Intent iupdate = new Intent( getActivity(), MainActivity.class);
        iupdate.setAction("update_widget");
        // Request code 0 and an identical intent make every call match the same PendingIntent;
        // FLAG_CANCEL_CURRENT cancels that existing one and creates a fresh one before send()
        // dispatches it at once.
        PendingIntent PIupdate = PendingIntent.getBroadcast(getActivity(), 0, iupdate, PendingIntent.FLAG_CANCEL_CURRENT);
        try {
            PIupdate.send();
        } catch (PendingIntent.CanceledException e1) {
            // A cancelled PendingIntent is only logged; the stored change is kept either way.
            e1.printStackTrace();
        }
    }

    /**
     * Fonction appelee apres le lancement d'une activite systeme
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed pick is processed; a cancelled picker leaves the slot and its stored
        // string untouched.
        if (resultCode == Activity.RESULT_OK) {
            Uri contactData = data.getData();
            /**
             * Curseur de recherche
             */
            Cursor cursor = this.getActivity().managedQuery(contactData, null, null,
                    null, null);
            // An empty result leaves the slot unchanged and sends nothing.
            if (cursor.moveToFirst()) {
                /** Recuperation de l'id du contact */
                String id = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                /** Verification que la personne a un telephone */
                String hasPhone = cursor.getString(cursor.getColumnIndex( ContactsContract.Contacts.HAS_PHONE_NUMBER ));
                /** Recuperation du nom du contact */
                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                /** Si la personne n'a pas de telephone */
                if (hasPhone.equalsIgnoreCase("0"))
                {
                    /** Affichage d'une erreur */
                    Toast.makeText(this.getActivity(), getResources().getString(R.string.error_tel,name), Toast.LENGTH_LONG).show();
                }
                else
                    {
                        /** On recupere le numero de la personne selectionnee */

                        Cursor phones =  this.getActivity().getContentResolver().query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = "
                                        + id, null, null);
                        phones.moveToFirst();
                        // Only the first phone row is used; "data1" is the column that holds the
                        // phone number in a phone data row.
                        String cNumber = phones.getString(phones.getColumnIndex("data1"));
                        phones.close();

                        Drawable contactPicture;
                        String picPath = "";

                        /** On recupere l'image de la personne selectionnee */

                        /** Si la recherche par numero echoue, c'est la photo du contact choisi */
                        String contactId = fetchContactIdFromPhoneNumber(cNumber);
                        Uri uriPicture =  getPhotoUri(Long.parseLong(contactId.isEmpty() ? id : contactId));

                        // picPath is what gets stored; on a missing photo or a read failure it
                        // becomes the nopic resource URI, which updateSummaries can reopen through
                        // the same openInputStream path.
                        try {
                            // getPhotoUri returns null when the contact has no photo row, so the
                            // null test selects the bundled nopic image.
                            if (uriPicture != null) {
                                InputStream inputStream = getActivity().getContentResolver().openInputStream(uriPicture);
                                contactPicture = Drawable.createFromStream(inputStream, uriPicture.toString());
                                inputStream.close();
                                picPath = uriPicture.toString();
                            } else {
                                contactPicture = getResources().getDrawable(R.drawable.nopic);
                                picPath = "android.resource://com.solrolin.widget/drawable/nopic";
                            }
                        } catch (IOException e) {
                            contactPicture = getResources().getDrawable(R.drawable.nopic);
                            picPath = "android.resource://com.solrolin.widget/drawable/nopic";
                        }

                        /**
                         * Mise a jour du resume pour le numero de la liste selectionne
                         */
                        if(requestCode == 1){

                            findPreference("pref_numberOneKey").setTitle(name);
                            findPreference("pref_numberOneKey").setSummary(cNumber);
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                            editor.putString("pref_numberOneKey", name+"///pwalpoulet///"+cNumber+"///pwalpoulet///"+picPath);
                            // commit writes synchronously, so the new string is saved before
                            // sendBroad fires and before the icon is set.
                            editor.commit();
                            findPreference("pref_numberOneKey").setIcon(contactPicture);
                            sendBroad();
                        }
                        else if(requestCode == 2){
                            // Same steps as slot 1, stored under pref_numberTwoKey.
                            findPreference("pref_numberTwoKey").setTitle(name);
                            findPreference("pref_numberTwoKey").setSummary(cNumber);
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                            editor.putString("pref_numberTwoKey", name+"///pwalpoulet///"+cNumber+"///pwalpoulet///"+picPath);
                            editor.commit();
                            findPreference("pref_numberTwoKey").setIcon(contactPicture);
                            sendBroad();
                        }
                        else if(requestCode == 3){
                            // Same steps as slot 1, stored under pref_numberThreeKey.
                            findPreference("pref_numberThreeKey").setTitle(name);
                            findPreference("pref_numberThreeKey").setSummary(cNumber);
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                            editor.putString("pref_numberThreeKey", name+"///pwalpoulet///"+cNumber+"///pwalpoulet///"+picPath);
                            editor.commit();
                            findPreference("pref_numberThreeKey").setIcon(contactPicture);
                            sendBroad();
                        }
                        else if(requestCode == 4){
                            // Same steps as slot 1, stored under pref_numberFourKey.
                            findPreference("pref_numberFourKey").setTitle(name);
                            findPreference("pref_numberFourKey").setSummary(cNumber);
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                            editor.putString("pref_numberFourKey", name+"///pwalpoulet///"+cNumber+"///pwalpoulet///"+picPath);
                            editor.commit();
                            findPreference("pref_numberFourKey").setIcon(contactPicture);
                            sendBroad();
                        }
                    }
            }

        }
    }

    /**
     * Maps a phone number back to a contact id through the PhoneLookup filter URI, returning an
     * empty string when nothing matches; onActivityResult uses that empty result to fall back to
     * the picked id.
     */
    public String fetchContactIdFromPhoneNumber(String phoneNumber) {
        // Uri.encode escapes the number so characters such as '+' or spaces form a valid path
        // segment.
        Uri uri = Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phoneNumber));

        ContentResolver contentResolver =  getActivity().getContentResolver();
        Cursor cursor = contentResolver.query(
                uri,
                new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME,ContactsContract.PhoneLookup._ID },
                null,
                null,
                null);

        String contactId = "";
        // Every matching row overwrites contactId, so with several contacts sharing the number the
        // last row's id wins.
        if (cursor.moveToFirst()) {
            do {
                contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return contactId;
    }

    /**
     * Returns the contact's photo sub-directory URI only if the Data table holds a photo row for
     * that contact, otherwise null; any query exception also yields null.
     */
    public Uri getPhotoUri(long contactId) {
        ContentResolver contentResolver = getActivity().getContentResolver();

        try {
            // The query only tests whether a photo row exists; its columns are never read and the
            // cursor is closed on both outcomes.
            Cursor cursor = contentResolver
                    .query(ContactsContract.Data.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId
                                    + " AND "
                                    + ContactsContract.CommonDataKinds.Photo.MIMETYPE + "='"
                                    + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'", null,
                            null);

            if (cursor != null) {
                if (!cursor.moveToFirst()) {
                    cursor.close();
                    return null; // no photo
                }
                cursor.close();
            } else {
                return null; // error in cursor process
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        Uri person = ContentUris.withAppendedId(
                ContactsContract.Contacts.CONTENT_URI, contactId);
        return Uri.withAppendedPath(person, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
    }
    /**
     * Mise a jour des summarys
     */
    private void updateSummaries()
    {
        /**
         * Objet permetant d'avoir accees aux proprietes du fichier XML
         */
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        try{
            // Text keys never saved show the noValue string as their summary.
            String error = getResources().getString(R.string.noValue);
            findPreference("pref_nameKey").setSummary(sharedPrefs.getString("pref_nameKey", error));
            findPreference("pref_forenameKey").setSummary(sharedPrefs.getString("pref_forenameKey",     error));
            findPreference("pref_birthdateKey").setSummary(sharedPrefs.getString("pref_birthdateKey",  error));
            findPreference("pref_genderKey").setSummary(sharedPrefs.getString("pref_genderKey",        error));
            findPreference("pref_addressKey").setSummary(sharedPrefs.getString("pref_addressKey",      error));
            findPreference("pref_countryKey").setSummary(sharedPrefs.getString("pref_countryKey",      error));
            findPreference("pref_bloodKey").setSummary(sharedPrefs.getString("pref_bloodKey",          error));
            // An unset donor flag defaults to false and so shows isntDonnor.
            boolean donor = sharedPrefs.getBoolean("pref_donorKey", false);
            if(donor){
                String val = getResources().getString(R.string.isDonnor);
                findPreference("pref_donorKey").setSummary( val );
            } else {
                String val = getResources().getString(R.string.isntDonnor);
                findPreference("pref_donorKey").setSummary( val );
            }
            findPreference("pref_pathologyKey").setSummary(sharedPrefs.getString("pref_pathologyKey",  error));
            findPreference("pref_allergiesKey").setSummary(sharedPrefs.getString("pref_allergiesKey",  error));
            findPreference("pref_treatmentKey").setSummary(sharedPrefs.getString("pref_treatmentKey",  error));
            findPreference("pref_assuranceNameKey").setSummary(sharedPrefs.getString("pref_assuranceNameKey",   error));
            findPreference("pref_assuranceNumberKey").setSummary(sharedPrefs.getString("pref_assuranceNumberKey", error));




            // split takes a regex, but this delimiter has no regex metacharacters, so it matches
            // literally and cuts the stored string into name, number and picture URI; the
            // noContact default goes through the same split.
            String delimeter = "///pwalpoulet///";
            // Indexes 0 to 2 are read below, so both the stored string and the noContact default
            // must split into at least three parts, otherwise the outer catch stops the remaining
            // slots.
            String [] data = sharedPrefs.getString("pref_numberOneKey", getResources().getString(R.string.noContact)).split(delimeter);
            findPreference("pref_numberOneKey").setTitle(data[0]);
            findPreference("pref_numberOneKey").setSummary(data[1]);
            // The third part is either a contacts photo URI or the android.resource nopic URI
            // written by onActivityResult.
            Uri uriPicture =  Uri.parse(data[2]);

            Drawable contactPicture;

            /** On recupere l'image de la personne selectionnee */
            try {
                // openInputStream handles both content and android.resource schemes; when it
                // cannot open the URI it throws a FileNotFoundException, an IOException, and the
                // johndoe image is used instead.
                InputStream inputStream = getActivity().getContentResolver().openInputStream(uriPicture);
                contactPicture = Drawable.createFromStream(inputStream, uriPicture.toString());
                inputStream.close();
            } catch (IOException e) {
                // Note the load fallback here is johndoe, while the pick fallback in
                // onActivityResult stores nopic.
                contactPicture = getResources().getDrawable(R.drawable.johndoe);
            }
            findPreference("pref_numberOneKey").setIcon(contactPicture);

                /** FIN CONTACT 1 **/
                /** DEBUT CONTACTE 2  **/

            String [] data2 = sharedPrefs.getString("pref_numberTwoKey", getResources().getString(R.string.noContact)).split(delimeter);
            // Slot 2 uses the same stored format and the same johndoe fallback as slot 1.
            findPreference("pref_numberTwoKey").setTitle(data2[0]);
            findPreference("pref_numberTwoKey").setSummary(data2[1]);
            Uri uriPicture2 =  Uri.parse(data2[2]);

            /** On recupere l'image de la personne selectionnee */
            try {
                InputStream inputStream = getActivity().getContentResolver().openInputStream(uriPicture2);
                contactPicture = Drawable.createFromStream(inputStream, uriPicture2.toString());
                inputStream.close();
            } catch (IOException e) {
                contactPicture = getResources().getDrawable(R.drawable.johndoe);
            }
            findPreference("pref_numberTwoKey").setIcon(contactPicture);

                /** FIN CONTACTE 2 */
                /** DEBUT CONTACT 3 */

            String [] data3 = sharedPrefs.getString("pref_numberThreeKey", getResources().getString(R.string.noContact)).split(delimeter);
            // Slot 3 uses the same stored format and the same johndoe fallback as slot 1.
            findPreference("pref_numberThreeKey").setTitle(data3[0]);
            findPreference("pref_numberThreeKey").setSummary(data3[1]);
            Uri uriPicture3 =  Uri.parse(data3[2]);

            /** On recupere l'image de la personne selectionnee */
            try {
                InputStream inputStream = getActivity().getContentResolver().openInputStream(uriPicture3);
                contactPicture = Drawable.createFromStream(inputStream, uriPicture3.toString());
                inputStream.close();
            } catch (IOException e) {
                contactPicture = getResources().getDrawable(R.drawable.johndoe);
            }
            findPreference("pref_numberThreeKey").setIcon(contactPicture);

                /** Fin CONTACT 3 **/
                /** DEBUT CONTACT 4 **/


            String [] data4 = sharedPrefs.getString("pref_numberFourKey", getResources().getString(R.string.noContact)).split(delimeter);
            // Slot 4 uses the same stored format and the same johndoe fallback as slot 1.
            findPreference("pref_numberFourKey").setTitle(data4[0]);
            findPreference("pref_numberFourKey").setSummary(data4[1]);
            Uri uriPicture4 =  Uri.parse(data4[2]);

            /** On recupere l'image de la personne selectionnee */
            try {
                InputStream inputStream = getActivity().getContentResolver().openInputStream(uriPicture4);
                contactPicture = Drawable.createFromStream(inputStream, uriPicture4.toString());
                inputStream.close();
            } catch (IOException e) {
                contactPicture = getResources().getDrawable(R.drawable.johndoe);
            }
            findPreference("pref_numberFourKey").setIcon(contactPicture);
        }catch (Exception e){
            // Any other exception is only logged; preferences after the failing step keep the
            // titles, summaries and icons from the XML.
            e.printStackTrace();
        }
    }
}

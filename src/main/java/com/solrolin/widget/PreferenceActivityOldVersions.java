/*
 * Shows an editable profile and four emergency-contact slots from an XML preference screen, keeps
 * each row's summary in step with its stored value, and sends an "update_widget" broadcast to
 * WidgetOld after each change. onCreate loads the screen, fills summaries from the default
 * SharedPreferences through updateSummaries, then attaches change listeners to the text and donor
 * rows and click listeners to the four contact rows. A click opens the contacts picker with
 * request code 1 to 4, and onActivityResult stores the chosen contact's name, first phone number
 * and photo URI as one delimited string under that slot's key. updateSummaries later splits that
 * string back into title, number and picture URI, so the writer and the reader must share the
 * delimiter and field order.
 */
package com.solrolin.widget;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.PendingIntent.CanceledException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

public class PreferenceActivityOldVersions extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Must run before any findPreference call, because the rows exist only once the XML is
		// inflated; otherwise every lookup returns null.
		addPreferencesFromResource(R.xml.preference_scenario1);
		
		// Shows stored values before any edit; setSummary does not fire the change listeners, so
		// this pass sends no broadcast.
		updateSummaries();
		
		// One try covers every lookup. If a key is missing from the XML, findPreference returns
		// null, the NullPointerException skips all later registrations, and the catch shows the
		// error toast.
		try {
			findPreference("pref_nameKey").setOnPreferenceChangeListener(new OnPreferenceChangeListener(){

				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// The summary comes from newValue because the framework stores the value only
					// after this listener returns true.
					preference.setSummary(newValue.toString());
					sendBroad();
					return true;
				}
			});
			findPreference("pref_forenameKey").setOnPreferenceChangeListener(new OnPreferenceChangeListener(){

				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					preference.setSummary(newValue.toString());
					sendBroad();
					return true;
				}
			});
			findPreference("pref_birthdateKey").setOnPreferenceChangeListener(new OnPreferenceChangeListener(){

				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					preference.setSummary(newValue.toString());
					sendBroad();
					return true;
				}
			});
			findPreference("pref_genderKey").setOnPreferenceChangeListener(new OnPreferenceChangeListener(){

				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					preference.setSummary(newValue.toString());
					sendBroad();
					return true;
				}
			});
			findPreference("pref_addressKey").setOnPreferenceChangeListener(new OnPreferenceChangeListener(){

				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					preference.setSummary(newValue.toString());
					sendBroad();
					return true;
				}
			});
			findPreference("pref_countryKey").setOnPreferenceChangeListener(new OnPreferenceChangeListener(){

				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					preference.setSummary(newValue.toString());
					sendBroad();
					return true;
				}
			});
			findPreference("pref_bloodKey").setOnPreferenceChangeListener(new OnPreferenceChangeListener(){

				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					preference.setSummary(newValue.toString());
					sendBroad();
					return true;
				}
			});
			findPreference("pref_donorKey").setOnPreferenceChangeListener(new OnPreferenceChangeListener(){

				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// For the donor checkbox newValue is a Boolean, so its text is "true" or
					// "false"; the row shows a yes or no string resource instead of the raw value.
					if (newValue.toString().contentEquals("true")) {
						String val = getResources().getString(R.string.isDonnor);
						findPreference("pref_donorKey").setSummary(val);
					}else{
						String val = getResources().getString(R.string.isntDonnor);
						findPreference("pref_donorKey").setSummary(val);
					}
					sendBroad();
					return true;
				}
			});
			findPreference("pref_pathologyKey").setOnPreferenceChangeListener(new OnPreferenceChangeListener(){

				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					preference.setSummary(newValue.toString());
					sendBroad();
					return true;
				}
			});
			findPreference("pref_allergiesKey").setOnPreferenceChangeListener(new OnPreferenceChangeListener(){

				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					preference.setSummary(newValue.toString());
					sendBroad();
					return true;
				}
			});
			findPreference("pref_treatmentKey").setOnPreferenceChangeListener(new OnPreferenceChangeListener(){

				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					preference.setSummary(newValue.toString());
					sendBroad();
					return true;
				}
			});
			findPreference("pref_assuranceNameKey").setOnPreferenceChangeListener(new OnPreferenceChangeListener(){

				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					preference.setSummary(newValue.toString());
					sendBroad();
					return true;
				}
			});
			findPreference("pref_assuranceNumberKey").setOnPreferenceChangeListener(new OnPreferenceChangeListener(){

				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					preference.setSummary(newValue.toString());
					sendBroad();
					return true;
				}
			});
			// The request code names the slot the picked contact fills: 1 to 4 map to
			// pref_numberOneKey through pref_numberFourKey in onActivityResult.
			findPreference("pref_numberOneKey").setOnPreferenceClickListener(new OnPreferenceClickListener(){

				@Override
				public boolean onPreferenceClick(Preference preference) {
					// ACTION_PICK on Contacts.CONTENT_URI returns the chosen contact's URI as the
					// result intent's data.
					Intent i = new Intent(Intent.ACTION_PICK,Contacts.CONTENT_URI);
					startActivityForResult(i, 1);
					return true;
				}
			});
			findPreference("pref_numberTwoKey").setOnPreferenceClickListener(new OnPreferenceClickListener(){

				@Override
				public boolean onPreferenceClick(Preference preference) {
					Intent i = new Intent(Intent.ACTION_PICK,Contacts.CONTENT_URI);
					startActivityForResult(i,2);
					return true;
				}
			});
			findPreference("pref_numberThreeKey").setOnPreferenceClickListener(new OnPreferenceClickListener(){

				@Override
				public boolean onPreferenceClick(Preference preference) {
					Intent i = new Intent(Intent.ACTION_PICK,Contacts.CONTENT_URI);
					startActivityForResult(i,3);
					return true;
				}
			});
			findPreference("pref_numberFourKey").setOnPreferenceClickListener(new OnPreferenceClickListener(){

				@Override
				public boolean onPreferenceClick(Preference preference) {
					Intent i = new Intent(Intent.ACTION_PICK,Contacts.CONTENT_URI);
					startActivityForResult(i,4);
					return true;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_maj), Toast.LENGTH_SHORT).show();
		}
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A cancelled pick changes nothing, so the slot keeps its stored string.
		if (resultCode == Activity.RESULT_OK) {
			Uri contactData = intent.getData();
			// managedQuery ties the cursor to this activity's lifecycle, which is why it is not
			// closed here.
			Cursor c = managedQuery(contactData, null, null, null, null);
			if (c.moveToFirst()) {
				// Only _ID uses getColumnIndexOrThrow, so a missing id column throws while the
				// other two columns are read by plain index.
				String id = c.getString(c.getColumnIndexOrThrow(Contacts._ID));
				String hasPhone = c.getString(c.getColumnIndex(Contacts.HAS_PHONE_NUMBER));
				String name = c.getString(c.getColumnIndex(Contacts.DISPLAY_NAME));
				// HAS_PHONE_NUMBER is "0" when the contact has no number; then only a toast naming
				// the contact appears and nothing is stored.
				if (hasPhone.equalsIgnoreCase("0")) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_tel, name), Toast.LENGTH_LONG).show();
				}else{
					// The contact id is bound to the ? placeholder; when a contact has several
					// numbers, only the first row returned is used.
					Cursor cursor = getApplicationContext().getContentResolver().query(CommonDataKinds.Phone.CONTENT_URI, null, CommonDataKinds.Phone.CONTACT_ID+" = ?", new String[] { id }, null);
					cursor.moveToFirst();
			        String cNumber = cursor.getString(cursor.getColumnIndex(CommonDataKinds.Phone.NUMBER));
			        cursor.close();
			        
			        // PICTURE
					SharedPreferences shPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					Uri uriPicture;
					Drawable contactPicture;
					String picPath;
					// When the lookup misses the number, the picked contact is the one whose photo is shown
					String contactId = fetchContactIdFromPhoneNumber(cNumber);
					// PhoneLookup matches the number across all contacts, so contactId can differ
					// from the picked id; both are numeric strings for Long.parseLong.
					uriPicture = getPhotoUri(Long.parseLong(contactId.isEmpty() ? id : contactId));
					try {
						// A null URI means the contact has no photo row, so the bundled nopic
						// resource path is stored instead.
						if (uriPicture != null) {
							InputStream inputStream = getApplicationContext().getContentResolver().openInputStream(uriPicture);
							contactPicture= Drawable.createFromStream(inputStream, uriPicture.toString());
							inputStream.close();
							// This URI is what updateSummaries later reopens to load the slot's
							// picture.
							picPath = uriPicture.toString();
						
						}else{
							picPath = "android.resource://com.solrolin.widget/drawable/nopic";
						}
					} catch (IOException ex) {
						// If the photo stream cannot be opened, the stored path falls back to the
						// same nopic resource as the no-photo case.
						contactPicture = this.getResources().getDrawable(R.drawable.nopic);
						picPath = "android.resource://com.solrolin.widget/drawable/nopic";
					}
			        
			        // Each branch does the same work for its slot: show name and number on the
			        // row, store the delimited string, then notify the widget. A request code
			        // outside 1 to 4 stores nothing.
			        if (requestCode == 1) {
			        	findPreference("pref_numberOneKey").setTitle(name);
			        	findPreference("pref_numberOneKey").setSummary(cNumber);
			        	
			        	SharedPreferences.Editor editorPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
			        	// Example: name N, number 555 and path P are stored as
			        	// "N///pwalpoulet///555///pwalpoulet///P", which updateSummaries splits
			        	// back into exactly these three fields.
			        	editorPrefs.putString("pref_numberOneKey", name+"///pwalpoulet///"+cNumber+"///pwalpoulet///"+picPath);
			        	// commit writes synchronously, so the new string is saved before sendBroad
			        	// sends the broadcast.
			        	editorPrefs.commit();
			        	
			        	sendBroad();
						
					}else if (requestCode == 2) {
						findPreference("pref_numberTwoKey").setTitle(name);
						findPreference("pref_numberTwoKey").setSummary(cNumber); 
						
						SharedPreferences.Editor editorPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
						editorPrefs.putString("pref_numberTwoKey", name+"///pwalpoulet///"+cNumber+"///pwalpoulet///"+picPath);
						editorPrefs.commit();
						
			        	sendBroad();
			        	
					}else if (requestCode == 3) {
						findPreference("pref_numberThreeKey").setTitle(name);
						findPreference("pref_numberThreeKey").setSummary(cNumber);
						
						SharedPreferences.Editor editorPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
						editorPrefs.putString("pref_numberThreeKey", name+"///pwalpoulet///"+cNumber+"///pwalpoulet///"+picPath);
						editorPrefs.commit();
						
			        	sendBroad();
			        	
					}else if (requestCode == 4) {
						findPreference("pref_numberFourKey").setTitle(name);
						findPreference("pref_numberFourKey").setSummary(cNumber); 
						
						SharedPreferences.Editor editorPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
						editorPrefs.putString("pref_numberFourKey", name+"///pwalpoulet///"+cNumber+"///pwalpoulet///"+picPath);
						editorPrefs.commit();
						
			        	sendBroad();
			        	
					}
				}
			}
		}
	}
	
	/**
	 * 
	 * @param phoneNumber The number linked to the contact
	 * @return The ID of the contact from the number
	 */
	public String fetchContactIdFromPhoneNumber(String phoneNumber) {
		// The number is URL-encoded before it is appended, so characters such as + or spaces do
		// not break the filter path.
		Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(phoneNumber));
		Cursor cursor = getApplicationContext().getContentResolver().query(uri,
				new String[] { PhoneLookup.DISPLAY_NAME, PhoneLookup._ID }, null, null,
				null);

		String contactId = "";
		// Every matching row overwrites contactId, so with several matches the last row's _ID is
		// returned; with none the empty string is returned, which onActivityResult treats as a
		// miss.
		if (cursor.moveToFirst()) {
			do {

				contactId = cursor.getString(cursor
						.getColumnIndex(PhoneLookup._ID));
				
			} while (cursor.moveToNext());
		}
		cursor.close();

		return contactId;
	}
	
	/**
	 * 
	 * @param contactId The id of the contact
	 * @return The Uri of the picture of a contact from a contact id
	 */
	public Uri getPhotoUri(long contactId) {
	    ContentResolver contentResolver = getApplicationContext().getContentResolver();

	    try {
	        // Only an existence check: the query keeps this contact's Data rows of the photo MIME
	        // type. contactId is a long, so concatenating it into the selection yields plain
	        // digits.
	        Cursor cursor = contentResolver
	              .query(ContactsContract.Data.CONTENT_URI,
	                       null,
	                       ContactsContract.Data.CONTACT_ID
	                            + "="
	                            + contactId
	                            + " AND "

	                            + ContactsContract.CommonDataKinds.Photo.MIMETYPE
	                            + "='"
	                            + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE
	                            + "'", null, null);

	        // Any row counts as a photo; the cursor is closed unread because only the row's
	        // presence matters.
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
	    return Uri.withAppendedPath(person,
	            ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
	}
	
	public void sendBroad(){
		// An explicit intent to the WidgetOld class, carrying the action string "update_widget".
		Intent update = new Intent(this, WidgetOld.class);
		update.setAction("update_widget");
		// FLAG_CANCEL_CURRENT cancels any existing PendingIntent for an equal intent with request
		// code 0 before a new one is made, and send fires the broadcast at once; a
		// CanceledException is only logged.
		PendingIntent updatePI = PendingIntent.getBroadcast(this, 0, update, PendingIntent.FLAG_CANCEL_CURRENT);
		try {
			updatePI.send();
		} catch (CanceledException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Updating summaries from SharedPrefs
	 */
	private void updateSummaries(){
		SharedPreferences shPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		try{
			
			// split treats this as a regular expression; it holds only slashes and letters, so it
			// matches literally, and it must equal the delimiter written in onActivityResult.
			final String delimeter = "///pwalpoulet///";
			// A key with no stored value shows the noValue text instead of an empty summary.
			String error = getResources().getString(R.string.noValue);

			findPreference("pref_nameKey").setSummary(shPrefs.getString("pref_nameKey", error));
			
			findPreference("pref_forenameKey").setSummary(shPrefs.getString("pref_forenameKey", error));
			
			findPreference("pref_birthdateKey").setSummary(shPrefs.getString("pref_birthdateKey", error));
			
			findPreference("pref_genderKey").setSummary(shPrefs.getString("pref_genderKey", error));
				
			findPreference("pref_addressKey").setSummary(shPrefs.getString("pref_addressKey", error));
				
			findPreference("pref_countryKey").setSummary(shPrefs.getString("pref_countryKey", error));
				
			findPreference("pref_bloodKey").setSummary(shPrefs.getString("pref_bloodKey", error));
			
			// The donor flag is read as a boolean defaulting to false and shown with the same yes
			// or no strings its change listener uses.
			boolean donor = shPrefs.getBoolean("pref_donorKey", false);
			if (donor) {
				String val = getResources().getString(R.string.isDonnor);
				findPreference("pref_donorKey").setSummary(val);
			}else{
				String val = getResources().getString(R.string.isntDonnor);
				findPreference("pref_donorKey").setSummary(val);
			}
			
			findPreference("pref_pathologyKey").setSummary(shPrefs.getString("pref_pathologyKey", error));
			
			findPreference("pref_allergiesKey").setSummary(shPrefs.getString("pref_allergiesKey", error));
			
			findPreference("pref_treatmentKey").setSummary(shPrefs.getString("pref_treatmentKey", error));
			
			findPreference("pref_assuranceNameKey").setSummary(shPrefs.getString("pref_assuranceNameKey", error));

			findPreference("pref_assuranceNumberKey").setSummary(shPrefs.getString("pref_assuranceNumberKey", error));
			
				
			// A slot never picked falls back to the noContact string, which is split the same way;
			// indexes 0 to 2 are read, so three fields are needed.
			String [] data = shPrefs.getString("pref_numberOneKey", getResources().getString(R.string.noContact)).split(delimeter);
			
			// If the string yields fewer than three fields, data[1] or data[2] throws
			// ArrayIndexOutOfBoundsException, the outer catch ends the method, and the later slots
			// keep their XML text.
			findPreference("pref_numberOneKey").setTitle(data[0]);
			findPreference("pref_numberOneKey").setSummary(data[1]);
		
			Drawable contactPicture;
			// The stored path is either a contact photo content URI or the android.resource nopic
			// path, and ContentResolver.openInputStream accepts both schemes.
			Uri uriPicture = Uri.parse(data[2]);
			try {
				InputStream inputStream = getApplicationContext().getContentResolver().openInputStream(uriPicture);
				contactPicture= Drawable.createFromStream(inputStream, uriPicture.toString());
				inputStream.close();
			
				
			} catch (IOException e) {
				// When the stream cannot be opened, the johndoe drawable is used for the picture
				// instead.
				contactPicture = this.getResources().getDrawable(R.drawable.johndoe);
				
			}
			
			// Same parse as the first slot, for the second contact slot.
			String [] data2 = shPrefs.getString("pref_numberTwoKey", getResources().getString(R.string.noContact)).split(delimeter);
			
			findPreference("pref_numberTwoKey").setTitle(data2[0]);
			findPreference("pref_numberTwoKey").setSummary(data2[1]);
			
			
			Drawable contactPicture2;
			Uri uriPicture2 = Uri.parse(data2[2]);
			try {
				InputStream inputStream = getApplicationContext().getContentResolver().openInputStream(uriPicture2);
				contactPicture2= Drawable.createFromStream(inputStream, uriPicture2.toString());
				inputStream.close();
			
				
			} catch (IOException e) {
				contactPicture2= this.getResources().getDrawable(R.drawable.johndoe);
				
			}
			
			
			// Same parse as the first slot, for the third contact slot.
			String [] data3 = shPrefs.getString("pref_numberThreeKey", getResources().getString(R.string.noContact)).split(delimeter);
			
			findPreference("pref_numberThreeKey").setTitle(data3[0]);
			findPreference("pref_numberThreeKey").setSummary(data3[1]);
			
			
			Drawable contactPicture3;
			Uri uriPicture3 = Uri.parse(data3[2]);
			try {
				InputStream inputStream = getApplicationContext().getContentResolver().openInputStream(uriPicture3);
				contactPicture3= Drawable.createFromStream(inputStream, uriPicture3.toString());
				inputStream.close();
			
				
			} catch (IOException e) {
				contactPicture3= this.getResources().getDrawable(R.drawable.johndoe);
				
			}
			
			
			// Same parse as the first slot, for the fourth contact slot.
			String [] data4 = shPrefs.getString("pref_numberFourKey", getResources().getString(R.string.noContact)).split(delimeter);
			
			findPreference("pref_numberFourKey").setTitle(data4[0]);
			findPreference("pref_numberFourKey").setSummary(data4[1]);
			
			
			Drawable contactPicture4;
			Uri uriPicture4 = Uri.parse(data4[2]);
			try {
				InputStream inputStream = getApplicationContext().getContentResolver().openInputStream(uriPicture4);
				contactPicture4= Drawable.createFromStream(inputStream, uriPicture4.toString());
				inputStream.close();
			
				
			} catch (IOException e) {
				contactPicture4= this.getResources().getDrawable(R.drawable.johndoe);
				
			}
		}catch (Exception e) {
			// Any failure in this method, such as a missing preference or a short split, is only
			// logged, so the screen still opens.
			e.printStackTrace();
		}
	}

}

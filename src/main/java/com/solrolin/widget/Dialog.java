/*
 * Shows a read-only summary of the health profile kept in the default shared preferences. After
 * loading the see_health layout, each row either gets the stored value as its summary or is
 * removed from the screen when that value is empty. Stored values live under keys such as
 * pref_nameKey. The rows they fill use different keys ending in Andoid2Key. All steps share one
 * try block, so an exception on any row stops the remaining rows from being filled or removed and
 * is only logged.
 */
package com.solrolin.widget;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

public class Dialog extends PreferenceActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.see_health);

		try {
			
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			// With an empty default, a missing key and a blank entry behave the same in every test
			// below.
			String default_value = "";			
			PreferenceScreen preferenceScreen = getPreferenceScreen();
			
			//Bar entre nom et prenom
			if(sharedPrefs.getString("pref_nameKey", default_value).equals("") && sharedPrefs.getString("pref_forenameKey", default_value).equals("")){
				Preference preference = getPreferenceManager().findPreference("pref_nameFirstNameKey");
				preferenceScreen.removePreference(preference);
			}
			else{
				Preference nomprenom = findPreference("pref_nameFirstNameKey");
				nomprenom.setSummary(sharedPrefs.getString("pref_nameKey", default_value)+" "+sharedPrefs.getString("pref_forenameKey", default_value));
			}
			
			//Bar sexe
			if (!(sharedPrefs.getString("pref_genderKey" , default_value).equals(""))){
				Preference sexe = findPreference("pref_sexeAndoid2Key");
				sexe.setSummary(sharedPrefs.getString("pref_genderKey", default_value));
			}
			else{
				Preference preference = getPreferenceManager().findPreference("pref_sexeAndoid2Key");
				preferenceScreen.removePreference(preference);
			}			
			
			//Bar date de naissance
			if (!(sharedPrefs.getString("pref_birthdateKey" , default_value).equals(""))){
				Preference date = findPreference("pref_birthdayAndoid2Key");
				date.setSummary(sharedPrefs.getString("pref_birthdateKey", default_value));
			}
			else{
				Preference preference = getPreferenceManager().findPreference("pref_birthdayAndoid2Key");
				preferenceScreen.removePreference(preference);
			}		
			
			//Bar adresse
			if (!(sharedPrefs.getString("pref_countryKey" , default_value).equals("")) && !(sharedPrefs.getString("pref_addressKey" , default_value).equals(""))){
				Preference adresse = findPreference("pref_addressAndoid2Key");
				adresse.setSummary(sharedPrefs.getString("pref_addressKey", default_value)+", "+sharedPrefs.getString("pref_countryKey", default_value));
			}
			else if (!(sharedPrefs.getString("pref_addressKey" , default_value).equals(""))){
				Preference adresse = findPreference("pref_addressAndoid2Key");
				adresse.setSummary(sharedPrefs.getString("pref_addressKey", default_value));
			}
			else{
				Preference preference = getPreferenceManager().findPreference("pref_addressAndoid2Key");
				preferenceScreen.removePreference(preference);
			}			
	
			//Bar groupage sanguin
			if (!(sharedPrefs.getString("pref_bloodKey" , default_value).equals(""))){
				Preference blood = findPreference("pref_bloodAndoid2Key");
				blood.setSummary(sharedPrefs.getString("pref_bloodKey", default_value));
			}
			else{
				Preference preference = getPreferenceManager().findPreference("pref_bloodAndoid2Key");
				preferenceScreen.removePreference(preference);
			}	
	
			//Bar Donneur d'organe
			if(sharedPrefs.getBoolean("pref_donorKey", false)){
				Preference donor = findPreference("pref_donorAndoid2Key");
				donor.setSummary(getResources().getString(R.string.isDonnor));
			}
			else{
				Preference donor = findPreference("pref_donorAndoid2Key");
				donor.setSummary(getResources().getString(R.string.isntDonnor));
			}
	
			//Bar pathologie
			if (!(sharedPrefs.getString("pref_pathologyKey" , default_value).equals(""))){
				Preference pathology = findPreference("pref_pathologyAndoid2Key");
				pathology.setSummary(sharedPrefs.getString("pref_pathologyKey", default_value));
			}
			else{
				Preference preference = getPreferenceManager().findPreference("pref_pathologyAndoid2Key");
				preferenceScreen.removePreference(preference);
			}		
	
			//Bar allergie
			if (!(sharedPrefs.getString("pref_allergiesKey" , default_value).equals(""))){
				Preference allergies = findPreference("pref_allergiesAndoid2Key");
				allergies.setSummary(sharedPrefs.getString("pref_allergiesKey", default_value));
			}
			else{
				Preference preference = getPreferenceManager().findPreference("pref_allergiesAndoid2Key");
				preferenceScreen.removePreference(preference);
			}		
	
			//Bar traitement
			if (!(sharedPrefs.getString("pref_treatmentKey" , default_value).equals(""))){
				Preference treatmentAndoid2 = findPreference("pref_treatmentAndoid2Key");
				treatmentAndoid2.setSummary(sharedPrefs.getString("pref_treatmentKey", default_value));
			}
			else{
				Preference preference = getPreferenceManager().findPreference("pref_treatmentAndoid2Key");
				preferenceScreen.removePreference(preference);
			}
			
			//Bar assurance nom
			if(!(sharedPrefs.getString("pref_assuranceNameKey" , default_value).equals(""))){
				Preference assuranceName = findPreference("pref_assuNameAndoid2Key");
				assuranceName.setSummary(sharedPrefs.getString("pref_assuranceNameKey", default_value));
			}
			else{
				Preference preference = getPreferenceManager().findPreference("pref_assuNameAndoid2Key");
				preferenceScreen.removePreference(preference);
			}
			
			//Bar assurance numero
			if(!(sharedPrefs.getString("pref_assuranceNumberKey" , default_value).equals(""))){
				Preference assuranceNumber = findPreference("pref_assuNumberAndoid2Key");
				assuranceNumber.setSummary(sharedPrefs.getString("pref_assuranceNumberKey", default_value));
			}
			else{
				Preference preference = getPreferenceManager().findPreference("pref_assuNumberAndoid2Key");
				preferenceScreen.removePreference(preference);
			}
		
		}catch (Exception e) {
			e.printStackTrace();
		}	
	}

}

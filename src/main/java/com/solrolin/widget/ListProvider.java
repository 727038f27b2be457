/*
 * Supplies the rows of a home-screen widget list from the user's medical profile, kept in the
 * default shared preferences. onDataSetChanged reads the profile, clears listItemList and refills
 * it with one heading/content pair per filled-in field. getCount and getViewAt then serve those
 * pairs, each drawn with the list_row layout. The list stays empty until onDataSetChanged has run,
 * and getViewAt expects positions below getCount.
 */
package com.solrolin.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.ArrayList;

public class ListProvider implements RemoteViewsService.RemoteViewsFactory {
   /**
    * Rebuilt by onDataSetChanged and read by getCount and getViewAt; rows keep the order in which
    * they were added.
    */
   private ArrayList<ListItem> listItemList = new ArrayList<ListItem>();
   private Context context = null;
   private int appWidgetId;
 
   /**
    * The context supplies the package name, the preferences and the string resources. The widget
    * id falls back to INVALID_APPWIDGET_ID when the intent has none.
    */
   public ListProvider(Context context, Intent intent) {

       this.context = context;
       appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
       
        
 
   }
   @Override
   public int getCount() {
       return listItemList.size();
   }
 
   @Override
   public long getItemId(int position) {
       return position;
   }
 
   @Override
   public RemoteViews getViewAt(int position) {
       // Every row uses list_row, which matches the single view type reported by getViewTypeCount;
       // heading and content fill its two text views.
       RemoteViews remoteView = new RemoteViews(
               context.getPackageName(), R.layout.list_row);
       ListItem listItem = listItemList.get(position);
       remoteView.setTextViewText(R.id.heading, listItem.heading);
       remoteView.setTextViewText(R.id.content,listItem.content);
      
       return remoteView;
   }
 
   @Override
   public RemoteViews getLoadingView() {
       // Returning null lets the widget host show its default loading view.
       return null;
   }
 
   @Override
   public int getViewTypeCount() {
       // Only one layout is ever returned by getViewAt, so one view type is enough.
       return 1;
   }
 
   @Override
   public boolean hasStableIds() {
       return true;
   }
 
   @Override
   public void onCreate() {
       
       
   }
 
   @Override
   public void onDataSetChanged() {
	   // Every text preference defaults to an empty string and donor defaults to false. An empty
	   // value means that field gets no row.
	   SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
	   // number of information to display
	   int size = 0;
	   //get information from user preferences
	   String forename = sharedPrefs.getString("pref_forenameKey", "");
	   String name = sharedPrefs.getString("pref_nameKey", "");
	   String birthday = sharedPrefs.getString("pref_birthdateKey", "");
	   String sexe = sharedPrefs.getString("pref_genderKey", "");
	   String blood = sharedPrefs.getString("pref_bloodKey", "");
	   Boolean donor = sharedPrefs.getBoolean("pref_donorKey", false);
	   String pathology = sharedPrefs.getString("pref_pathologyKey", "");
	   String allergy = sharedPrefs.getString("pref_allergiesKey", "");
	   String treatment = sharedPrefs.getString("pref_treatmentKey", "");
	   String assurance = sharedPrefs.getString("pref_assuranceNameKey", "");
	   String numAssurance = sharedPrefs.getString("pref_assuranceNumberKey", "");
	   String address = sharedPrefs.getString("pref_addressKey", "");
	   String country = sharedPrefs.getString("pref_countryKey", "");
	   
	   //check if a field is not empty and add one to the size of the arrayList
	   if(!forename.equals("") || !name.equals("")){  
		   size ++;
	   }
	   if(!birthday.equals("")){   
		   size ++;
	   }
	   if(!sexe.equals("")){ 
		   size ++;
	   }
	   if(!blood.equals("")){ 
		   size ++;
	   }
	   if(!pathology.equals("")){ 
		   size ++;
	   }
	   if(!allergy.equals("")){ 
		   size ++;
	   }
	   if(!treatment.equals("")){ 
		   size ++;
	   }
	   if(!assurance.equals("")){ 
		   size ++;
	   }
	   if(!numAssurance.equals("")){ 
		   size ++;
	   }
	   if(!address.equals("") || !country.equals("")){ 
		   size ++;
	   }
	   if(!donor.equals("")){ 
		   size ++;
	   }
	   //Empty the list before refilling it
       listItemList.clear();
       
       String val;
       ListItem listItem;
       
       //check if a field is not empty and put in a list view for the widget
       if(!sexe.equals("")){
           // Rows are added in this fixed order: sex, birthdate, blood group, donor, pathology,
           // allergies, treatment, insurer, insurance number, address. This differs from the order
           // in which the preferences are read.
           listItem = new ListItem();
           listItem.heading = context.getResources().getString(R.string.widget_sexe);
           listItem.content = sexe;
           listItemList.add(listItem);
           }
       if(!birthday.equals(""))
      {
           listItem = new ListItem();
           listItem.heading = context.getResources().getString(R.string.widget_birthdate);
           listItem.content = birthday;
           listItemList.add(listItem);
       }
      if(!blood.equals(""))
       {
           listItem = new ListItem();
           listItem.heading = context.getResources().getString(R.string.widget_blood);
           listItem.content = blood;
           listItemList.add(listItem);
       }
      // A Boolean never equals a String, so this test always passes and the donor row is always
      // present. Unboxing below picks isDonnor for true and isntDonnor for false, so an unset
      // preference shows isntDonnor.
      if(!donor.equals(""))
      {
          listItem = new ListItem();
          listItem.heading = context.getResources().getString(R.string.widget_donor);
          if (donor == true)
          {
        	  val = context.getResources().getString(R.string.isDonnor);
        	  listItem.content = val;
          }
          else
          {
        	  val = context.getResources().getString(R.string.isntDonnor);
        	  listItem.content = val;
          }
          listItemList.add(listItem);
      }
      if(!pathology.equals(""))
      {
          listItem = new ListItem();
          listItem.heading = context.getResources().getString(R.string.widget_pathology);
          listItem.content = pathology;
          listItemList.add(listItem);
      }
      if(!allergy.equals(""))
      {
          listItem = new ListItem();
          listItem.heading = context.getResources().getString(R.string.widget_allergies);
          listItem.content = allergy;
          listItemList.add(listItem);
      }
      if(!treatment.equals(""))
      {
          listItem = new ListItem();
          listItem.heading = context.getResources().getString(R.string.widget_treatment);
          listItem.content = treatment;
          listItemList.add(listItem);
      }
      if(!assurance.equals(""))
      {
          listItem = new ListItem();
          listItem.heading = context.getResources().getString(R.string.widget_assuName);
          listItem.content = assurance;
          listItemList.add(listItem);
      }
      if(!numAssurance.equals(""))
      {
          listItem = new ListItem();
          listItem.heading = context.getResources().getString(R.string.widget_assuNumber);
          listItem.content = numAssurance;
          listItemList.add(listItem);
      }
	   // Address and country share one row. With address "A" and country "C" the content is "A,
	   // C"; with only one of them set, that one is shown alone with no comma.
	   if(!address.equals("") || !country.equals("") ){
		   	listItem = new ListItem();
		   	listItem.heading = context.getResources().getString(R.string.widget_address);
		   	if (address.equals("") && !country.equals("")){
		   		listItem.content = country;
		   	}
		   	else if(!address.equals("") && country.equals("")){
		   		listItem.content = address;
		   	}
		   	else{
		   		listItem.content = address+", "+country;
		   	}
	       listItemList.add(listItem);
	   }
   }
   @Override
   public void onDestroy() {
	   
      
   }
 
}

/*
 * Entry activity that starts the Services service, clears notification 0, then either opens the
 * home menu at once or first offers to refresh the local content. With a network, a stored version
 * other than 0 and no maj extra equal to 1, it goes straight to launchMenu; otherwise it shows a
 * dialog. On yes, a worker thread runs downloadCategories, downloadTutos and downloadPages,
 * records the API version and opens the menu. Without a network it always opens the menu.
 */
package com.solrolin.widget;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;

import java.util.concurrent.ExecutionException;

public class MainPrincipal extends Activity{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

      //Lancement du service
       startService(new Intent(this, Services.class));

        try{
            NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // Any failure here is ignored so the screen still opens.
            mNotificationManager.cancel(0);
        }
        catch(Exception e){

        }

        // Strictly later than Ice Cream Sandwich, the same test launchMenu uses.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            ActionBar bar = getActionBar();//change action bar color
            if(bar != null)
                bar.setBackgroundDrawable(new ColorDrawable(0xffff5240));
        }

        // With no extras, getInt fails on null and maj stays 0, which means no forced update.
        Bundle extras = getIntent().getExtras();
        int maj = 0;
        try{
            maj = extras.getInt("maj");
        }
        catch(Exception e){

        }
        if(isOnline()) {

            //Si il n'y a pas d'informations on force la maj
            VersionDAO versionDAO = new VersionDAO(getApplicationContext());
            //Si version locale inexistante
            if(versionDAO.getLocalVersion() != 0 && maj != 1){
                launchMenu();
            }
            else {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                String needmaj = getResources().getString(R.string.needmaj);
                String gofairelamaj = getResources().getString(R.string.gofairelamaj);
                alertDialogBuilder.setTitle(needmaj);
                alertDialogBuilder
                        .setMessage(gofairelamaj)
                        .setCancelable(false);
                String yes = getResources().getString(R.string.yes);
                alertDialogBuilder.setPositiveButton(yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();
                        String pleasewait = getResources().getString(R.string.pleasewait);
                        String majbdd = getResources().getString(R.string.majbdd);
                        // Indeterminate, non-cancelable wait dialog that stays up until the worker
                        // thread dismisses it.
                        final ProgressDialog pd = ProgressDialog.show(MainPrincipal.this, pleasewait, majbdd, true);

                        Thread thread = new Thread(new Runnable() {
                            public void run() {
                                Context context = getApplicationContext();
                                VersionDAO versionDAO = new VersionDAO(context);
                                Manager.DownloadManager.downloadCategories(context);
                                Manager.DownloadManager.downloadTutos(context);
                                Manager.DownloadManager.downloadPages(context);
                                // The version is written only after all three download calls have
                                // returned.
                                versionDAO.updateVersion(Manager.DownloadManager.getApiVersion(context));
                                pd.dismiss();
                                //On lance le menu
                                launchMenu();
                            }
                        });
                        thread.start();

                    }
                });
                String no = getResources().getString(R.string.no);
                alertDialogBuilder.setNegativeButton(no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        launchMenu();
                    }
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }

        }
        else {
            launchMenu();
        }
    }


    /**
     * Both branches finish this activity, so going back does not return to it.
     */
    private void launchMenu(){
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
            finish();
        }
        else{
            Intent intent = new Intent(this,HomeActivityOld.class);
            startActivity(intent);
            finish();
        }
    }


    /**
     * Compares the local version with the server's, blocking on the task through get(). A null
     * server answer becomes -1, and then an update is needed only when the local version is 0.
     * Otherwise any difference counts: local 1.0 and remote 1.1 give true, while equal values give
     * false. If get() is interrupted or fails, the builder stays empty and Boolean.valueOf("")
     * yields false.
     */
    private boolean checkForUpdate(){
        StringBuilder sb = null;
        try{
            sb = new StringBuilder();
            VersionDAO versionDAO = new VersionDAO(getApplicationContext());
            double localVersion = versionDAO.getLocalVersion();
            //On vérifie la maj du côté serveur
            String distantVersionString = new RetreiveVersionFromSolrolinApi(getApplicationContext(),this).execute().get();
            double distantVersion;
            if(distantVersionString != null){
                distantVersion = Double.parseDouble(distantVersionString);
            }
            else distantVersion = -1;
            //Si version distante pb et locale OK
            if(distantVersion == -1 && localVersion != 0){
                sb.append("false");
            }
            else if(distantVersion == -1 && localVersion == 0){
                sb.append("true");
            }
            else if(localVersion != distantVersion){
                sb.append("true");
            }
            else{
                sb.append("false");
            }

        }catch (InterruptedException e) {

            e.printStackTrace();
        } catch (ExecutionException e) {

            e.printStackTrace();
        }
        return Boolean.valueOf(sb.toString());

    }

    /**
     * A network that is still connecting counts as online; with no active network,
     * getActiveNetworkInfo returns null and the result is false.
     */
    public boolean isOnline(){
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }
}

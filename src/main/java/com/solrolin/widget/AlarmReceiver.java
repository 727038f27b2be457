/*
 * Runs an update check each time the broadcast arrives and, when a newer version is reported,
 * posts a notification whose tap opens MainPrincipal with the extra "maj" set to 1. checkForUpdate
 * compares the version stored locally through VersionDAO with the one returned by
 * Manager.DownloadManager.getApiVersion. onReceive hands the check to a worker thread, off the main
 * thread, and the comparison runs on a further thread that the check waits for. The answer comes back
 * as the text "true" or "false" in a shared StringBuilder.
 */
package com.solrolin.widget;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {

		// The check waits on the network: a worker runs it, and goAsync keeps the broadcast alive
		// until the worker is done.
		final PendingResult result = goAsync();
		new Thread(new Runnable(){
			@Override
			public void run() {
				//Check new version exist
				boolean updates = checkForUpdate(context);
				if(updates == true) {
					NotificationCompat.Builder mBuilder =
					        new NotificationCompat.Builder(context);
					mBuilder.setSmallIcon(R.drawable.ic_launcher);
					mBuilder.setContentTitle("Une nouvelle version est disponible");
					mBuilder.setContentText("Cliquez pour faire la mise \u00e0 jour");
					// Creates an Intent for the Activity
					Intent notifyIntent =
					        new Intent(context, MainPrincipal.class);
			
					notifyIntent.putExtra("maj", 1);
			
					// Request code 0 with FLAG_UPDATE_CURRENT means a later broadcast reuses the same
					// PendingIntent and only refreshes its extras.
					PendingIntent resultPendingIntent =
						    PendingIntent.getActivity(
						    context,
						    0,
						    notifyIntent,
						    PendingIntent.FLAG_UPDATE_CURRENT
						);
							mBuilder.setContentIntent(resultPendingIntent);
							NotificationManager mNotificationManager =
							    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
							// Notification id 0 is fixed, so a new alert replaces the previous one instead
							// of stacking.
							mNotificationManager.notify(0, mBuilder.build());
				}
				result.finish();
			}
		}).start();
	}
	private boolean checkForUpdate(final Context context) {
		// Declared final so the anonymous Runnable can capture it; it is the only channel from the
		// worker thread back to this method.
		final StringBuilder sb = new StringBuilder();
		
		// the version check uses the network, so it runs on its own thread and is awaited
		Thread thread = new Thread(new Runnable(){
			@Override
			public void run() {
				//verification de l'existence de nouvelle mise a jour
				VersionDAO versionDB = new VersionDAO(context);
				double version = versionDB.getLocalVersion();
				double apiVersion = Manager.DownloadManager.getApiVersion(context);
				
				// Outcomes: API -1 and local 1.0 gives false; API -1 and local 0 gives true; local
				// 1.0 and API 1.1 gives true; equal values give false.
				if(apiVersion == -1 && version != 0){// aucune mise a jour de la dernier version telechargee
					sb.append("false");
				}
				else if(apiVersion == -1 && version == 0){// c'est le l'application redemarre pour la premiere fois
					sb.append("true");
				}
				else if(version != apiVersion)
				{
					sb.append("true");
				}else
				{
					sb.append("false");
				}
			}
		});
			
		
		thread.start();
		try {
			// Blocks until the worker finishes. If the wait is interrupted first, the buffer holds
			// no "true" and the method returns false.
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		return Boolean.valueOf(sb.toString()).booleanValue();
		
		
	}
}

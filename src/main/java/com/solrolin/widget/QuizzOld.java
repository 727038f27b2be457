/*
 * Shows a screen whose buttons either download categories, tutos and pages through
 * Manager.DownloadManager on a background thread or empty the local category and tuto databases
 * through their DAOs.
 */
package com.solrolin.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class QuizzOld extends Activity {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		
		
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quizz);
        
        Button updateDbBtn = (Button) findViewById(R.id.updateUpdateFromApi);
        Button button = (Button) findViewById(R.id.updateDisplayLocalDbBtn);
        Button deleteBtn = (Button) findViewById(R.id.updateDelLocalDbBtn);
        TextView view = (TextView) findViewById(R.id.updateDisplayBdContentView);

        updateDbBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The three downloads run on a new thread, off the UI thread, in the order
				// categories, tutos, pages.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						Context context = getApplicationContext();
						
						Manager.DownloadManager.downloadCategories(context);
						Manager.DownloadManager.downloadTutos(context);
						Manager.DownloadManager.downloadPages(context);
					}
				}).start();

			}
		});
        
        deleteBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CategoryDAO cat  = new CategoryDAO(getApplicationContext());
				TutoDAO tuto = new TutoDAO(getApplicationContext());
				
				// Each DAO is opened before clearDB and closed after it, all on the UI thread.
				cat.openDB();
				tuto.openDB();
				
				cat.clearDB();
				tuto.clearDB();
				
				cat.closeDB();
				tuto.closeDB();
			}
		});
        
    }
	
	
}

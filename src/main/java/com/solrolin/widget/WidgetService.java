/*
 * Gives the widget's list its data: each factory request first starts Services, then returns a
 * ListProvider for the request intent.
 */
package com.solrolin.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetService extends RemoteViewsService {

    public RemoteViewsService.RemoteViewsFactory onGetViewFactory(Intent intent) {
        startService(new Intent(this, Services.class));
        return (new ListProvider(this.getApplicationContext(), intent));
    }
}

/*
 * Host stand-in: the launcher's widget host. Robolectric's AppWidgetManager drops the updates that
 * name a provider rather than widget ids; this one applies them to each widget of that provider, as
 * the launcher does. Every Robolectric run takes it, through robolectric.properties.
 */
package stubs;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@Implements(AppWidgetManager.class)
public class AppWidgetManagerShadow extends ShadowAppWidgetManager {

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        updateAppWidget(getAppWidgetIds(provider), views);
    }
}

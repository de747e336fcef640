/*
 * Hands each widget's list view a WidgetViewsFactory built from the departures Widget stores for
 * the widget id in the adapter intent, or -1 when it has none.
 */
package pitr.mhddepartures;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViewsService;

import pitr.mhddepartures.ui.WidgetViewsFactory;

public class WidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        Log.d("lalala", "onGetViewFactory " + Widget.getDepartures(appWidgetId));
        return (new WidgetViewsFactory(this.getApplicationContext(), Widget.getDepartures(appWidgetId), appWidgetId));
    }
}

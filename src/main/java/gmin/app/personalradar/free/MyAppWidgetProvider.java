package gmin.app.personalradar.free;

import android.appwidget.AppWidgetProvider;

public class MyAppWidgetProvider extends AppWidgetProvider {
}

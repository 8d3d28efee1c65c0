/*
 * Fills the seven cells of a grid app widget, one per forecast day, each with the weekday's first
 * letter, a condition icon and min/max temperatures. Each cell reads the current location's daily
 * forecast from the DataManager singleton when bound, so without loaded data the cells stay as the
 * bare layout. The lifecycle callbacks do nothing, and a private helper can fetch forecast JSON
 * over HTTP and parse it into ForecaData.
 */
package com.cyrinix.weather.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.google.gson.Gson;
import com.cyrinix.weather.R;
import com.cyrinix.weather.manager.DataManager;
import com.cyrinix.weather.model.Forecast.DailyData;
import com.cyrinix.weather.model.Forecast.ForecaData;
import com.cyrinix.weather.utility.Convertor;
import com.cyrinix.weather.utility.ImageManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class GridRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    private Context mContext;
    private int mAppWidgetId;

    public GridRemoteViewsFactory(Context context, Intent intent){
        mContext = context;
        // Falls back to INVALID_APPWIDGET_ID when the intent carries no widget id.
        mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public int getCount() {
        // Fixed at seven to match the seven-day check in getViewAt; cells are created even when no
        // forecast exists.
        return 7;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews item = new RemoteViews(mContext.getPackageName(), R.layout.widget_item);

        if (DataManager.getInstance().getCurrentLocation() != null){
            DailyData[] dailyData = DataManager.getInstance().getCurrentLocation().getLocationWeatherData().getForecaData().getDaily();
            // Requiring seven days keeps positions 0 to 6 in range; otherwise the cell stays
            // blank. The icon name is the condition code prefixed with i.
            if (dailyData != null && dailyData.length >= 7){
                item.setTextViewText(R.id.weekday, Convertor.getWeekdayFromDate(dailyData[position].getDt()).substring(0,1));
                item.setImageViewResource(R.id.weather, ImageManager.getResId("i" + dailyData[position].getS(), Drawable.class));
                item.setTextViewText(R.id.minmax, Convertor.convertTemp(dailyData[position].getTn()) + "/" + Convertor.convertTemp(dailyData[position].getTx()));
            }
        }

        return item;
    }

    private ForecaData getForecaData(float lat, float lon) throws Exception{
        // Formats coordinates to one decimal with the US locale so the separator is a dot, e.g.
        // 37.566 becomes 37.6.
        String urlStr = String.format(Locale.US, "https://tcw.fcawx.net/?lat=%.1f&lon=%.1f&auth=YOUR_AUTH_KEY&units=metrickmh", lat, lon);
        String encoded = Uri.encode(urlStr, Convertor.ALLOWED_URI_CHARS);
        URL url = new URL(encoded);
        HttpURLConnection connection = (HttpURLConnection)url.openConnection();
        InputStream is = connection.getInputStream();
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder jsonFile = new StringBuilder();
        String line;
        while(( line = reader.readLine()) != null)
        {
            jsonFile.append(line);
        }
        return new Gson().fromJson(jsonFile.toString(), ForecaData.class);
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null makes the framework use its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }



}

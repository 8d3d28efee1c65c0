/*
 * Turns each DailyData forecast entry into a daily_item row showing weekday, weather icon,
 * converted temperature, precipitation, humidity and wind, and reads the unit suffixes from
 * SettingManager on every bind.
 */
package com.cyrinix.weather.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrinix.weather.R;
import com.cyrinix.weather.manager.SettingManager;
import com.cyrinix.weather.model.Forecast.DailyData;
import com.cyrinix.weather.utility.Convertor;
import com.cyrinix.weather.utility.ImageManager;

import java.util.ArrayList;

public class DailyAdapter extends ArrayAdapter<DailyData> {
    private ArrayList<DailyData> items;
    private Context context;
    public DailyAdapter(Context context, int resource, ArrayList<DailyData> items) {
        super(context, resource, items);
        this.items = items;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A recycled row is reused as it is, and every field below is overwritten, so nothing from
        // the previous position stays visible.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.daily_item, null);
        }
        final DailyData item = items.get(position);
        TextView tvDayofWeek = v.findViewById(R.id.dayofweek);
        TextView tvTemp = v.findViewById(R.id.temperature);
        ImageView ivWeather = v.findViewById(R.id.weather);
        TextView tvPercipitation = v.findViewById(R.id.percipitation);
        TextView tvHumidity = v.findViewById(R.id.humidity);
        TextView tvWind = v.findViewById(R.id.wind);

        tvDayofWeek.setText(Convertor.getWeekdayFromDate(item.getDt()));
        // The icon is looked up by name: "i" followed by the item's getS() value, resolved to a
        // drawable id by ImageManager.
        ivWeather.setImageResource(ImageManager.getResId("i"+item.getS(), Drawable.class));
        // The temperature goes through Convertor.convertTemp and then gets the current unit
        // string, so a change of unit shows on the next bind.
        tvTemp.setText(Convertor.convertTemp(item.getTx())+ SettingManager.getInstance().getTempUnit().getString());
        tvPercipitation.setText(item.getPr()+"㎜");
        tvHumidity.setText(item.getRx()+"%");
        // Wind reads as direction text from the degree value, a space, the converted speed and
        // then the speed unit.
        tvWind.setText(Convertor.degToWindDirection(item.getWd(), context)+" "+ Convertor.convertWindSpeed(item.getWs())+SettingManager.getInstance().getWindSpeedUnit().getString());

        return v;
    }
}

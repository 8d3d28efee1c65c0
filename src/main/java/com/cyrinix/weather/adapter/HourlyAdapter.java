/*
 * Binds each HourlyData to an hourly_item row. The first row is labelled as today and now, and
 * later rows get a 24-hour time, with a date label only where a new day starts. Icon, temperature,
 * precipitation, humidity and wind use the same formatting as the daily rows, with the units taken
 * from SettingManager.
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
import com.cyrinix.weather.model.Forecast.HourlyData;
import com.cyrinix.weather.utility.Convertor;
import com.cyrinix.weather.utility.ImageManager;

import java.util.ArrayList;

public class HourlyAdapter extends ArrayAdapter<HourlyData> {
    private ArrayList<HourlyData> items;
    private Context context;
    public HourlyAdapter(Context context, int resource, ArrayList<HourlyData> items) {
        super(context, resource, items);
        this.items = items;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.hourly_item, null);
        }
        final HourlyData item = items.get(position);
        TextView tvTime = v.findViewById(R.id.time);
        TextView tvDate = v.findViewById(R.id.date);
        TextView tvTemp = v.findViewById(R.id.temperature);
        ImageView ivWeather = v.findViewById(R.id.weather);
        TextView tvPercipitation = v.findViewById(R.id.percipitation);
        TextView tvHumidity = v.findViewById(R.id.humidity);
        TextView tvWind = v.findViewById(R.id.wind);


        // Position 0 is treated as the current hour whatever its getDt() holds, so it shows the
        // today string and the literal "NOW" instead of a time.
        if(position == 0){
            tvDate.setVisibility(View.VISIBLE);
            tvDate.setText(context.getString(R.string.today));
            tvTime.setText("NOW");
        }else {
            // Later rows show a date only at midnight: a time of "00:00" marks the first hour of a
            // new day and shows its month and day. Any other hour hides the label with INVISIBLE,
            // so the row keeps its layout space and the rows line up.
            if (Convertor.getTime24FromDtString(item.getDt()).equals("00:00")) {
                tvDate.setVisibility(View.VISIBLE);
                tvDate.setText(Convertor.getSimpleMonthDayFromDtString(item.getDt()));
            }else {
                tvDate.setVisibility(View.INVISIBLE);
            }
            tvTime.setText(Convertor.getTime24FromDtString(item.getDt()));
        }

        ivWeather.setImageResource(ImageManager.getResId("i"+item.getS(), Drawable.class));
        tvTemp.setText(Convertor.convertTemp(item.getT())+SettingManager.getInstance().getTempUnit().getString());
        tvPercipitation.setText(item.getPr()+"㎜");
        // Humidity here has a space before the percent sign, unlike the daily row.
        tvHumidity.setText(item.getRh()+" %");
        tvWind.setText(Convertor.degToWindDirection(item.getWd(), context)+" "+Convertor.convertWindSpeed(item.getWs())+SettingManager.getInstance().getWindSpeedUnit().getString());

        return v;
    }
}

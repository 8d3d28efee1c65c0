/*
 * Lists saved locations (AllData) in a spinner by the long name of each location's first political
 * component, and uses spinner_item both for the closed view and for the drop-down rows.
 */
package com.cyrinix.weather.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cyrinix.weather.R;
import com.cyrinix.weather.model.AllData;

import java.util.ArrayList;

public class LocationSpinnerAdapter extends ArrayAdapter<AllData> {

    private ArrayList<AllData> items;
    private Context context;
    public LocationSpinnerAdapter(Context context, int resource, ArrayList<AllData> items) {
        super(context, resource, items);
        this.items = items;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.spinner_item, null);
        }
        // The name chain dereferences the location weather data, the location data and the first
        // political entry in turn, so each of them must be non-null for every saved location.
        final AllData item = items.get(position);
        TextView tv = v.findViewById(android.R.id.text1);
        tv.setText(item.getLocationWeatherData().getLocationData().getFirstPolitical().getLong_name());

        return v;
    }

    /**
     * Drop-down rows share the closed view's layout but force white text; getView never sets a
     * colour, so its text keeps the layout's own colour.
     */
    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.spinner_item, null);
        }
        final AllData item = items.get(position);
        TextView tv = v.findViewById(android.R.id.text1);
        tv.setTextColor(Color.WHITE);
        tv.setText(item.getLocationWeatherData().getLocationData().getFirstPolitical().getLong_name());


        return v;
    }
}

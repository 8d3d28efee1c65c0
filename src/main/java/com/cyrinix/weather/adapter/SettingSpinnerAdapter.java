/*
 * Shows plain strings in a spinner, inflating spinner_setting for the closed view and putting
 * items.get(position) into its text view.
 */
package com.cyrinix.weather.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cyrinix.weather.R;

import java.util.ArrayList;

public class SettingSpinnerAdapter extends ArrayAdapter<String> {
    private ArrayList<String> items;
    private Context context;
    public SettingSpinnerAdapter(Context context, int resource, ArrayList<String> items) {
        super(context, resource, items);
        this.items = items;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.spinner_setting, null);
        }
        // The layout must contain a view with the id android.R.id.text1; otherwise findViewById
        // returns null and setText throws.
        TextView tv = v.findViewById(android.R.id.text1);
        tv.setText(items.get(position));

        return v;
    }
}

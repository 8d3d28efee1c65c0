/*
 * Binds each DailyData to a dateinfo_item row with its date, its weekday and the two time strings
 * from getSr() and getSs(), which are shown without conversion.
 */
package com.cyrinix.weather.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cyrinix.weather.R;
import com.cyrinix.weather.model.Forecast.DailyData;
import com.cyrinix.weather.utility.Convertor;

import java.util.ArrayList;

public class DateListAdapter extends ArrayAdapter<DailyData> {
    private ArrayList<DailyData> items;
    private Context context;
    public DateListAdapter(Context context, int resource, ArrayList<DailyData> items) {
        super(context, resource, items);
        this.items = items;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.dateinfo_item, null);
        }
        final DailyData item = items.get(position);
        TextView tvDate = v.findViewById(R.id.date);
        TextView tvDayOfWeek = v.findViewById(R.id.dayofweek);
        TextView tvIlchul = v.findViewById(R.id.ilchul);
        TextView tvIlmol = v.findViewById(R.id.ilmol);

        // substring(5) drops the first five characters of getDt(); for a yyyy-MM-dd string that
        // leaves MM-dd, and a string shorter than five characters throws
        // StringIndexOutOfBoundsException.
        tvDate.setText(item.getDt().substring(5));
        // The full getDt() string, not the shortened one, is what the weekday conversion receives.
        tvDayOfWeek.setText(Convertor.getWeekdayFromDate(item.getDt()));
        tvIlchul.setText(item.getSr());
        tvIlmol.setText(item.getSs());

        return v;
    }
}

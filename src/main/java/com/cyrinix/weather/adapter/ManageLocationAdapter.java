/*
 * Shows every saved location with a button that removes it, except the row at SettingManager's
 * last index, which shows a position marker and has no click action. Removing edits the list
 * passed in, keeps the last index on the same location, saves through DataManager and refreshes
 * this adapter.
 */
package com.cyrinix.weather.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cyrinix.weather.R;
import com.cyrinix.weather.activity.ManageLocationActivity;
import com.cyrinix.weather.manager.DataManager;
import com.cyrinix.weather.manager.SettingManager;
import com.cyrinix.weather.model.AllData;

import java.util.ArrayList;

public class ManageLocationAdapter extends ArrayAdapter<AllData> {
    private ArrayList<AllData> items;
    private ManageLocationActivity context;
    public ManageLocationAdapter(ManageLocationActivity context, int resource, ArrayList<AllData> items) {
        super(context, resource, items);
        this.items = items;
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.managelocation_item, null);
        }
        final AllData allData = items.get(position);

        TextView tvLocation = v.findViewById(R.id.location);
        ImageButton ibRemove = v.findViewById(R.id.remove);

        tvLocation.setText(allData.getLocationWeatherData().getLocationData().getFirstPolitical().getLong_name());
        // The row matching getLastIndex() cannot be removed; clearing its listener stops a
        // recycled row that was once removable from still acting on clicks.
        if(position != SettingManager.getInstance().getLastIndex()) {
            ibRemove.setImageResource(R.drawable.exit);
            ibRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured at bind time, and notifyDataSetChanged below rebinds
                    // rows so that later clicks use fresh positions. For example, with last index
                    // 3, removing row 1 moves it to 2, while removing row 4 leaves it at 3.
                    items.remove(position);
                    // The chosen location moves up with the rows below the removed one.
                    if (position < SettingManager.getInstance().getLastIndex())
                        SettingManager.getInstance().setLastIndex(SettingManager.getInstance().getLastIndex() - 1);
                    DataManager.getInstance().save();
                    ManageLocationAdapter.this.notifyDataSetChanged();
                }
            });
        }else {
            ibRemove.setImageResource(R.drawable.setposition);
            ibRemove.setOnClickListener(null);
        }
        return v;
    }
}

/*
 * Builds one list row per AlarmItemData for the alarm screen, showing the condition text, the name
 * of the saved location it belongs to, an enable switch and a remove button. Each row finds its
 * location through the item's getAllDataIndex() into DataManager's location list, so that index
 * must stay within that list while the row is shown. Toggling the switch writes straight to the
 * item. Removing deletes the item from that location's alarm list, saves through DataManager and
 * asks the hosting AlarmActivity to reload.
 */
package com.cyrinix.weather.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cyrinix.weather.R;
import com.cyrinix.weather.activity.AlarmActivity;
import com.cyrinix.weather.manager.DataManager;
import com.cyrinix.weather.model.AlarmData;
import com.cyrinix.weather.model.AlarmItemData;
import com.cyrinix.weather.model.AllData;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.ArrayList;

public class AlarmAdapter extends ArrayAdapter<AlarmItemData> {
    private ArrayList<AlarmItemData> items;
    int resource;
    private Context context;
    public AlarmAdapter(Context context, int resource, ArrayList<AlarmItemData> items) {
        super(context, resource, items);
        this.items = items;
        this.resource = resource;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // Only a fresh row is inflated; a recycled convertView keeps its old widgets and text, so
        // every field below has to be set again for this position.
        if (v == null) {
            LayoutInflater vi;
            vi = LayoutInflater.from(context);
            v = vi.inflate(R.layout.alarm_info, null);
        }
        final AlarmItemData item = items.get(position);
       TextView tvCity = v.findViewById(R.id.tvcity);
        TextView tvCondition = v.findViewById(R.id.condition);
        SwitchButton sbEnable = v.findViewById(R.id.sb_enable);
        ImageButton ibRemove = v.findViewById(R.id.remove);


        // The condition text is the "tomorrow" string, a space, then one string per AlarmData
        // type. Other types set no text.
        switch (item.getAlarmType()) {
            case AlarmData.TYPE_TORNADO:
                tvCondition.setText(context.getString(R.string.tomorrow)+" "+context.getString(R.string.alarm_torado));
                break;
            case AlarmData.TYPE_RAIN:
                tvCondition.setText(context.getString(R.string.tomorrow)+" "+context.getString(R.string.alarm_raining));
                break;
            case AlarmData.TYPE_SNOW:
                tvCondition.setText(context.getString(R.string.tomorrow)+" "+context.getString(R.string.alarm_snow));
                break;
            case AlarmData.TYPE_HURRICANE:
                tvCondition.setText(context.getString(R.string.tomorrow)+" "+context.getString(R.string.alarm_hurricane));
                break;
            case AlarmData.TYPE_THUNDER:
                tvCondition.setText(context.getString(R.string.tomorrow)+" "+context.getString(R.string.alarm_thunderstorm));
                break;
            case AlarmData.TYPE_FOG:
                tvCondition.setText(context.getString(R.string.tomorrow)+" "+context.getString(R.string.alarm_fog));
                break;
        }

        // The city label follows getAllDataIndex() into DataManager's location list and shows the
        // long name of that location's first political component; an index outside that list
        // throws.
        tvCity.setText(DataManager.getInstance().getAryLocation().get(item.getAllDataIndex()).getLocationWeatherData().getLocationData().getFirstPolitical().getLong_name());

        // A recycled row still holds the listener of the alarm it showed before.
        sbEnable.setOnCheckedChangeListener(null);
        sbEnable.setChecked(item.isEnable());


        // The listener is attached only after setChecked, so restoring the saved state does not
        // write back into the item, and the final item makes the callback change this row's alarm.
        sbEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                item.setEnable(isChecked);
            }
        });

        // Removal goes by equality in the owning location's alarm list, then saves, then casts the
        // context to AlarmActivity to rebuild the list, so the adapter must be built with an
        // AlarmActivity.
        ibRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataManager.getInstance().getAryLocation().get(item.getAllDataIndex()).getAlarmData().remove(item);
                DataManager.getInstance().save();
                ((AlarmActivity)context).reloadData();
            }
        });

        return v;
    }
}

/*
 * Edits the alarm lists held in DataManager's location entries. The spinner reads DataManager's
 * list directly, so a spinner position is an entry index. The type row shows each type in aryType,
 * and selectedType decides which one the add button uses. Adding writes the alarm to the chosen
 * entry, saves, and rebuilds aryAlarm, the flat list AlarmAdapter shows, from all entries in
 * order.
 */
package com.cyrinix.weather.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyrinix.weather.R;
import com.cyrinix.weather.adapter.AlarmAdapter;
import com.cyrinix.weather.adapter.LocationSpinnerAdapter;
import com.cyrinix.weather.manager.DataManager;
import com.cyrinix.weather.manager.SettingManager;
import com.cyrinix.weather.model.AlarmData;
import com.cyrinix.weather.model.AlarmItemData;
import com.cyrinix.weather.model.AllData;
import com.kyleduo.switchbutton.SwitchButton;
import com.zenderex.tool.SMLog;

import java.util.ArrayList;

/**
 * Weather alarms: the switch for all alarms, a location and an alarm type to add, and the alarms
 * of every saved location. The alarms are saved when the screen is left.
 */
public class AlarmActivity extends BaseActivity {
    SwitchButton sbAlarm;
    Spinner spinnerLocation;
    LocationSpinnerAdapter locationAdapter;
    LinearLayout typeLayout;
    /**
     * The order here is the order of typeLayout's children, and setTypeIcons pairs the two by
     * index.
     */
    ArrayList<AlarmData> aryType = new ArrayList<>();
    /**
     * Tornado is also the first type added, so it starts highlighted.
     */
    int selectedType = AlarmData.TYPE_TORNADO;
    Button addButton;
    ListView listView;
    AlarmAdapter lstAdt;
    ArrayList<AlarmItemData> aryAlarm = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);
        SMLog.e("DEBUG", String.format("AlarmActivity"));

        sbAlarm = findViewById(R.id.sb_alarm);
        // The state is set before the listener is attached, so restoring it writes nothing back.
        sbAlarm.setChecked(SettingManager.getInstance().isAlarmEnabled());
        sbAlarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stored at each toggle, separately from the save in onPause.
                SettingManager.getInstance().setAlarmEnabled(isChecked);
            }
        });

        spinnerLocation = (Spinner) findViewById(R.id.spinner);
        locationAdapter = new LocationSpinnerAdapter(this, R.layout.spinner_item, DataManager.getInstance().getAryLocation());
        locationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerLocation.setAdapter(locationAdapter);

        addType(AlarmData.TYPE_TORNADO, R.string.alarm_torado, R.drawable.alarm_tornado);
        addType(AlarmData.TYPE_RAIN, R.string.alarm_raining, R.drawable.id310);
        addType(AlarmData.TYPE_SNOW, R.string.alarm_snow, R.drawable.id322);
        addType(AlarmData.TYPE_HURRICANE, R.string.alarm_hurricane, R.drawable.alarm_hurricane);
        addType(AlarmData.TYPE_THUNDER, R.string.alarm_thunderstorm, R.drawable.id440);
        addType(AlarmData.TYPE_FOG, R.string.alarm_fog, R.drawable.id600);

        // One view per type, its name under its icon; a tap chooses that type.
        typeLayout = findViewById(R.id.types);
        for (final AlarmData type : aryType) {
            TextView tv = new TextView(this);
            tv.setText(type.getName());
            tv.setTextColor(Color.WHITE);
            tv.setGravity(Gravity.CENTER);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap only changes the selection and redraws the icons; nothing is saved.
                    selectedType = type.getType();
                    setTypeIcons();
                }
            });
            // A width of 0 with weight 1 gives each of the six types an equal share of the row.
            typeLayout.addView(tv, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        setTypeIcons();

        addButton = findViewById(R.id.btn_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = spinnerLocation.getSelectedItemPosition();
                // With no saved location the spinner has no selection, and nothing is added.
                if (index == Spinner.INVALID_POSITION) return;
                AllData allData = DataManager.getInstance().getAryLocation().get(index);
                // An entry's alarm list is created when its first alarm is added.
                if (allData.getAlarmData() == null) {
                    allData.setAlarmData(new ArrayList<AlarmItemData>());
                }
                AlarmItemData item = new AlarmItemData();
                item.setAlarmType(selectedType);
                // The spinner position is stored as the entry index, so an alarm added with the
                // third location chosen records 2.
                item.setAllDataIndex(index);
                item.setEnable(true);
                allData.getAlarmData().add(item);
                // Saved at once, then reloadData rebuilds the shown list from all entries.
                DataManager.getInstance().save();
                reloadData();
            }
        });

        listView = findViewById(R.id.listview);
        lstAdt = new AlarmAdapter(this, R.layout.alarm_info, aryAlarm);
        listView.setAdapter(lstAdt);
        reloadData();
    }

    private void addType(int type, int nameId, int resId) {
        AlarmData data = new AlarmData();
        data.setType(type);
        data.setName(getString(nameId));
        data.setResId(resId);
        // Every type uses alarm_off as its unselected icon.
        data.setDisResId(R.drawable.alarm_off);
        aryType.add(data);
    }

    /**
     * Recolours the views by child index, so the views built in onCreate must exist before the
     * first call.
     */
    private void setTypeIcons() {
        for (int i = 0; i < aryType.size(); i++) {
            AlarmData type = aryType.get(i);
            // With selectedType set to TYPE_RAIN, the second view shows id310 and the other five
            // show alarm_off.
            int icon = type.getType() == selectedType ? type.getResId() : type.getDisResId();
            ((TextView) typeLayout.getChildAt(i)).setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
        }
    }

    /**
     * Refills the list in place with the alarms of every location, in the order of the locations.
     */
    public void reloadData() {
        // Cleared in place because AlarmAdapter holds this same list.
        aryAlarm.clear();
        for (AllData allData : DataManager.getInstance().getAryLocation()) {
            if (allData.getAlarmData() != null) {
                aryAlarm.addAll(allData.getAlarmData());
            }
        }
        lstAdt.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        // The switches of the list change the alarms in memory only.
        DataManager.getInstance().save();

        super.onPause();
    }

    public void backPressed(View view) {
        finish();
    }
}

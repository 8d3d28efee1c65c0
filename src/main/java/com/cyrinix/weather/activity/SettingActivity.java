/*
 * Presents the settings screen: each unit or format choice is a spinner filled from an enum's
 * display strings, and two checkboxes toggle GPS use and the status-bar notification. Every
 * control is first set from SettingManager's stored value and then writes back to SettingManager
 * as soon as the user changes it, so nothing extra is saved on exit. Either back path sets
 * RESULT_OK for the caller. The other handlers open the alarm and location screens, the store page
 * or a share chooser, and the installed version name is displayed.
 */
package com.cyrinix.weather.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyrinix.weather.R;
import com.cyrinix.weather.adapter.SettingSpinnerAdapter;
import com.cyrinix.weather.manager.SettingManager;
import com.cyrinix.weather.model.other.DateFormat;
import com.cyrinix.weather.model.other.RefreshPeriod;
import com.cyrinix.weather.model.units.PressureUnit;
import com.cyrinix.weather.model.units.TempUnit;
import com.cyrinix.weather.model.units.VisibilityUnit;
import com.cyrinix.weather.model.units.WindSpeedUnit;
import com.zenderex.tool.SMLog;

import java.util.ArrayList;

public class SettingActivity extends BaseActivity {

    /**
     * Each setting uses a spinner, its adapter and the label list the adapter shows. The list is
     * kept as a field because the selection listener maps a position back to an enum constant by
     * comparing against it.
     */
    Spinner spinnerTemp;
    SettingSpinnerAdapter tempAdapter;
    ArrayList<String> aryTemp;

    Spinner spinnerPressure;
    SettingSpinnerAdapter pressureAdapter;
    ArrayList<String> aryPressure;

    Spinner spinnerWind;
    SettingSpinnerAdapter windAdapter;
    ArrayList<String> aryWind;

    Spinner spinnerDistance;
    SettingSpinnerAdapter distanceAdapter;
    ArrayList<String> aryDistance;

    Spinner spinnerTime;
    SettingSpinnerAdapter timeAdapter;
    ArrayList<String> aryTime;

    Spinner spinnerRefresh;
    SettingSpinnerAdapter refreshAdapter;
    ArrayList<String> aryRefresh;

    Spinner spinnerLang;
    SettingSpinnerAdapter langAdapter;
    ArrayList<String> aryLang;

    /**
     * Checkbox states go straight to SettingManager, with no label list or adapter involved.
     */
    CheckBox cbUseGPS;
    CheckBox cbDisplayNotification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        SMLog.e("DEBUG", String.format("SettingActivity"));

        // temperature
        spinnerTemp = (Spinner) findViewById(R.id.spinnerTemp);
        // Labels are added in TempUnit.values() order, so position i shows the i-th constant's
        // string.
        aryTemp = new ArrayList<>();
        for (TempUnit type : TempUnit.values()) {
            aryTemp.add(type.getString());
        }
        tempAdapter = new SettingSpinnerAdapter(SettingActivity.this, R.layout.spinner_item, aryTemp);
        tempAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerTemp.setAdapter(tempAdapter);
        // The stored unit's getValue() is used as a spinner position, so it must equal that
        // constant's index in values(). For example, a unit whose value is 1 selects the second
        // label.
        spinnerTemp.setSelection(SettingManager.getInstance().getTempUnit().getValue());
        // The listener is attached after setSelection. Android may still deliver a callback for
        // the initial position, which stores the same unit again.
        spinnerTemp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Maps the position back by label text rather than by index. The first constant
                // whose string matches wins, so two units sharing a label resolve to the earlier
                // one, and no match leaves the setting unchanged.
                for (TempUnit type : TempUnit.values()) {
                    if(type.getString().equals(aryTemp.get(position))) {
                        SettingManager.getInstance().setTempUnit(type);
                        break;
                    }
                }
            }

            // Nothing is stored when the selection is cleared, so the previous setting stays in
            // effect.
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // pressure
        spinnerPressure = (Spinner) findViewById(R.id.spinnerPressure);
        aryPressure = new ArrayList<>();
        for (PressureUnit type : PressureUnit.values()) {
            aryPressure.add(type.getString());
        }
        pressureAdapter = new SettingSpinnerAdapter(SettingActivity.this, R.layout.spinner_item, aryPressure);
        pressureAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPressure.setAdapter(pressureAdapter);
        // Same position rule as temperature: PressureUnit's getValue() must match its index in
        // values().
        spinnerPressure.setSelection(SettingManager.getInstance().getPressureUnit().getValue());
        spinnerPressure.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Same label lookup as the temperature spinner, saving a PressureUnit.
                for (PressureUnit type : PressureUnit.values()) {
                    if(type.getString().equals(aryPressure.get(position))) {
                        SettingManager.getInstance().setPressureUnit(type);
                        break;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // wind velocity
        spinnerWind = (Spinner) findViewById(R.id.spinnerWind);
        aryWind = new ArrayList<>();
        for (WindSpeedUnit type : WindSpeedUnit.values()) {
            aryWind.add(type.getString());
        }
        windAdapter = new SettingSpinnerAdapter(SettingActivity.this, R.layout.spinner_item, aryWind);
        windAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerWind.setAdapter(windAdapter);
        // WindSpeedUnit's getValue() must match its position in values() for the right label to be
        // preselected.
        spinnerWind.setSelection(SettingManager.getInstance().getWindSpeedUnit().getValue());
        spinnerWind.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Label lookup as above, saving a WindSpeedUnit.
                for (WindSpeedUnit type : WindSpeedUnit.values()) {
                    if(type.getString().equals(aryWind.get(position))) {
                        SettingManager.getInstance().setWindSpeedUnit(type);
                        break;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // distance
        spinnerDistance = (Spinner) findViewById(R.id.spinnerDistance);
        aryDistance = new ArrayList<>();
        // The distance spinner is backed by VisibilityUnit constants, and the chosen one is stored
        // as the visibility unit.
        for (VisibilityUnit type : VisibilityUnit.values()) {
            aryDistance.add(type.getString());
        }
        distanceAdapter = new SettingSpinnerAdapter(SettingActivity.this, R.layout.spinner_item, aryDistance);
        distanceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerDistance.setAdapter(distanceAdapter);
        // VisibilityUnit's getValue() is used as the preselected position.
        spinnerDistance.setSelection(SettingManager.getInstance().getVisibilityUnit().getValue());
        spinnerDistance.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                for (VisibilityUnit type : VisibilityUnit.values()) {
                    if(type.getString().equals(aryDistance.get(position))) {
                        SettingManager.getInstance().setVisibilityUnit(type);
                        break;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // date format
        spinnerTime = (Spinner) findViewById(R.id.spinnerTime);
        aryTime = new ArrayList<>();
        for (DateFormat type : DateFormat.values()) {
            aryTime.add(type.getString());
        }
        timeAdapter = new SettingSpinnerAdapter(SettingActivity.this, R.layout.spinner_item, aryTime);
        timeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerTime.setAdapter(timeAdapter);
        // DateFormat's getValue() must match its index in values() to preselect the stored format.
        spinnerTime.setSelection(SettingManager.getInstance().getDateFormat().getValue());
        spinnerTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Label lookup as above, saving a DateFormat.
                for (DateFormat type : DateFormat.values()) {
                    if(type.getString().equals(aryTime.get(position))) {
                        SettingManager.getInstance().setDateFormat(type);
                        break;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // refresh period
        spinnerRefresh = (Spinner) findViewById(R.id.spinnerRefreshPeriod);
        aryRefresh = new ArrayList<>();
        for (RefreshPeriod type : RefreshPeriod.values()) {
            // Unlike the other enums, RefreshPeriod builds its label from a Context, so the list
            // is filled using this activity.
            aryRefresh.add(type.getString(this));
        }
        refreshAdapter = new SettingSpinnerAdapter(SettingActivity.this, R.layout.spinner_item, aryRefresh);
        refreshAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerRefresh.setAdapter(refreshAdapter);
        // RefreshPeriod's getValue() is used as the preselected position, under the same index
        // rule as the other spinners.
        spinnerRefresh.setSelection(SettingManager.getInstance().getRefreshPeriod().getValue());
        spinnerRefresh.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                for (RefreshPeriod period : RefreshPeriod.values()) {
                    // Each label is rebuilt with the activity as Context, so it is produced the
                    // same way as the text placed in aryRefresh.
                    if(period.getString(SettingActivity.this).equals(aryRefresh.get(position))) {
                        SettingManager.getInstance().setRefreshPeriod(period);
                        break;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // check
        cbUseGPS = (CheckBox) findViewById(R.id.useGPS);
        // setChecked runs before the listener is attached, so restoring the stored state does not
        // write it back.
        cbUseGPS.setChecked(SettingManager.getInstance().getUseGPS());
        cbUseGPS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                SettingManager.getInstance().setUseGPS(isChecked);
            }
        });

        cbDisplayNotification = (CheckBox) findViewById(R.id.displayNotification);
        // Restored before the listener is attached, for the same reason as the GPS checkbox.
        cbDisplayNotification.setChecked(SettingManager.getInstance().getDisplayNotificationOnBar());
        cbDisplayNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                SettingManager.getInstance().setDisplayNotificationOnBar(isChecked);
            }
        });




        TextView tvVersion = (TextView) findViewById(R.id.tvversion);
        try {
            // The version name comes from the installed package's metadata, looked up by this
            // app's own package name.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            tvVersion.setText(version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Sets RESULT_OK before the default back handling finishes the activity, so a caller
        // waiting for a result sees OK after the system back action.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    public void backPressed(View view)
    {
        // Gives the on-screen back control the same result as system back. setResult has to
        // precede finish for the result to reach the caller.
        setResult(RESULT_OK);
        finish();
    }

    public void alarmPressed(View view)
    {
        // Opens the alarm screen on top of this one; settings stay underneath and resume on
        // return.
        startActivity(new Intent(this, AlarmActivity.class));
    }

    public void manageLocation(View view)
    {
        // Opens location management on top of settings, without requesting a result.
        startActivity(new Intent(this, ManageLocationActivity.class));
    }

    // Open this app's store page
    public void askPressed(View view) {
        // ACTION_VIEW with an https URL lets the system choose a handler, such as a browser or the
        // store app.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.cyrinix.weather"));
        startActivity(i);
    }

    public void share(View view)
    {
        // Sends plain text, with the app name as subject and the description string as body.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        String subject = getString(R.string.app_name);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        String description = getString(R.string.description);
        intent.putExtra(Intent.EXTRA_TEXT, description);
        // createChooser shows the picker every time instead of using a remembered default app.
        startActivity(Intent.createChooser(intent, getString(R.string.share)));
    }
}

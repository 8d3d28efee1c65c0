/*
 * Lists LocationWeatherData results on the add-location screen, each with its region, parent
 * region, current icon and temperature. A row counts as already saved when an entry in the stored
 * location list has exactly the same latitude and longitude, compared with ==. Tapping a row
 * finishes AddLocationActivity with RESULT_OK, either after appending a new AllData or with the
 * index of the saved match. Saved rows also show a remove button that deletes every matching
 * entry, saves and calls clear on the activity.
 */
package com.cyrinix.weather.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrinix.weather.R;
import com.cyrinix.weather.activity.AddLocationActivity;
import com.cyrinix.weather.manager.DataManager;
import com.cyrinix.weather.manager.SettingManager;
import com.cyrinix.weather.model.AllData;
import com.cyrinix.weather.model.Forecast.ForecaData;
import com.cyrinix.weather.model.openweather.LocationWeatherData;
import com.cyrinix.weather.model.openweather.WeatherData;
import com.cyrinix.weather.utility.Convertor;
import com.cyrinix.weather.utility.ImageManager;

import java.util.ArrayList;

public class RecentListAdapter extends ArrayAdapter<LocationWeatherData> {
    private ArrayList<LocationWeatherData> items;
    private AddLocationActivity context;
    /**
     * Holds the list that DataManager.getAryLocation() returned when the adapter was built; the
     * matching and the removal below both use this reference.
     */
    ArrayList<AllData> allDatas;
    public RecentListAdapter(AddLocationActivity context, int resource, ArrayList<LocationWeatherData> items) {
        super(context, resource, items);
        this.items = items;
        this.context = context;
        allDatas = DataManager.getInstance().getAryLocation();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.addlocation_item, null);
        }
        final LocationWeatherData item = items.get(position);
        TextView tvRegion = v.findViewById(R.id.region);
        TextView tvDetail = v.findViewById(R.id.detail);
        ImageView ivWeatherRes = v.findViewById(R.id.weatherres);
        TextView tvTemperature = v.findViewById(R.id.temperature);
        ImageButton ibRemove = v.findViewById(R.id.remove);

        tvRegion.setText(item.getLocationData().getFirstPolitical().getLong_name());
        tvDetail.setText(item.getLocationData().getParentPolitical());
        WeatherData weatherData = item.getCurrent();
        ForecaData forecaData = item.getForecaData();
        // Icon and temperature are set only when getCurrent() is non-null, and cleared otherwise,
        // but both values are read from getForecaData().getCc().
        if(weatherData != null) {
            ivWeatherRes.setImageResource(ImageManager.getResId("i"+forecaData.getCc().getS(), Drawable.class));
            tvTemperature.setText(Convertor.convertTemp(forecaData.getCc().getT())+SettingManager.getInstance().getTempUnit().getString());
        } else {
            ivWeatherRes.setImageDrawable(null);
            tvTemperature.setText("");
        }


        // Linear search for the first saved entry whose coordinates equal this item's exactly;
        // with no match, savedIndex stays -1 and isAlreadyAdded stays false.
        Boolean isAlreadyAdded = false;
        int savedIndex = -1;
            for(int i=0;i<allDatas.size();i++){
                if(allDatas.get(i).getLocationWeatherData().getLocationData().getGeometry().getLocation().getLat() == item.getLocationData().getGeometry().getLocation().getLat()
                        && allDatas.get(i).getLocationWeatherData().getLocationData().getGeometry().getLocation().getLng() == item.getLocationData().getGeometry().getLocation().getLng()){
                    isAlreadyAdded = true;
                    savedIndex = i;
                    break;
                }

        }


        // Final copies let the click listener capture the match result from this bind.
        final Boolean finalIsAlreadyAdded = isAlreadyAdded;
        final int finalSavedIndex = savedIndex;
        LinearLayout llContainer =v.findViewById(R.id.container);
        llContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataManager dataManager = DataManager.getInstance();
                Intent returnIntent = new Intent();


                // A new location is appended to DataManager's list without saving here, and the
                // result intent carries no extra. An existing one returns "select_index", the
                // index of the matching saved entry.
                if(!finalIsAlreadyAdded){
                    AllData allData = new AllData();
                    allData.setLocationWeatherData(item);
                    dataManager.getAryLocation().add(allData);
                }else{
                    returnIntent.putExtra("select_index", finalSavedIndex);
                }

                context.setResult(Activity.RESULT_OK,returnIntent);
                context.finish();


            }
        });

        // The remove button is hidden by default, so a recycled row that showed a saved location
        // does not show it for an unsaved one; only a match makes it visible again.
        ibRemove.setVisibility(View.INVISIBLE);
        if(isAlreadyAdded){
            ibRemove.setVisibility(View.VISIBLE);
            ibRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Walks the list from the end, so removing index i does not shift entries
                    // still to be checked, and every entry with the same coordinates is removed,
                    // not only the first. For example, with matches at 1 and 3, index 3 goes first
                    // and index 1 still points at its entry afterwards.
                    for(int i=allDatas.size()-1;i>=0;i--){
                        if(allDatas.get(i).getLocationWeatherData().getLocationData().getGeometry().getLocation().getLat() == item.getLocationData().getGeometry().getLocation().getLat()
                                && allDatas.get(i).getLocationWeatherData().getLocationData().getGeometry().getLocation().getLng() == item.getLocationData().getGeometry().getLocation().getLng()){
                            allDatas.remove(i);
                        }
                    }
                    DataManager.getInstance().save();
                    context.clear(null);
                }
            });
        }
        return v;
    }
}

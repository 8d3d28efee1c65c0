/*
 * Refreshes stored weather data for saved locations on a background thread and reports the start
 * and end of the work to a listener. The task reads the location list from the DataManager
 * singleton. For each selected entry it fetches current weather, a forecast, hourly and daily
 * forecasts, ozone, carbon monoxide and air-quality data through WeatherUtill, stores each result
 * in that entry and saves after each one. onPreExecute and onPostExecute run on the UI thread
 * around doInBackground, and they invoke the listener's two callbacks.
 */
package com.cyrinix.weather.task;

import android.os.AsyncTask;

import com.cyrinix.weather.manager.DataManager;
import com.cyrinix.weather.model.AllData;
import com.cyrinix.weather.model.Forecast.ForecaData;
import com.cyrinix.weather.model.airvisual.AVPData;
import com.cyrinix.weather.model.openweather.COData;
import com.cyrinix.weather.model.openweather.DailyForecastData;
import com.cyrinix.weather.model.openweather.HourlyData;
import com.cyrinix.weather.model.openweather.LocationWeatherData;
import com.cyrinix.weather.model.openweather.O3Data;
import com.cyrinix.weather.model.openweather.WeatherData;
import com.zenderex.tool.SMLog;

import java.util.ArrayList;

public class TaskGetWeather extends AsyncTask<Integer, Void, Boolean>
{
	/**
	 * Callbacks fired on the UI thread: the first before any fetching starts, the second after the
	 * task ends, whether it succeeded or not.
	 */
	public interface ITaskWeatherListener
	{
		void onTaskWeatherPreExecute();
		void onTaskWeatherPostExecute();
	}
	
	private ITaskWeatherListener mTaskWeatherListener;
	
	String m_strRep;
	/**
	 * Overwritten for every location processed, so after a run these hold the coordinates of the
	 * last location handled.
	 */
	private float selectLocationLat = 0f;
	private float selectLocationLng = 0f;
	
	public TaskGetWeather(ITaskWeatherListener taskWeatherListener)
	{
		SMLog.e("DEBUG", String.format("TaskGetWeather"));
		this.mTaskWeatherListener = taskWeatherListener;
	}
	
    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();

        if(mTaskWeatherListener != null)
        {
        	mTaskWeatherListener.onTaskWeatherPreExecute();
        }
    }
		
	/**
	 * An optional first parameter selects one location index; any further parameters are ignored.
	 * For example, with four locations and params[0] = 2, indexes 0, 1 and 3 are logged and
	 * skipped. An index outside the list fetches nothing and the task returns true.
	 */
	@Override
	protected Boolean doInBackground(Integer... params)
	{
		// The shared list is modified in place, so other code reading DataManager sees the new
		// results as they arrive.
		ArrayList<AllData> aryLocation = DataManager.getInstance().getAryLocation();
		for(int idx = 0; idx < aryLocation.size(); idx++)
		{
			// With no index given, skip locations that already have hourly data;
			// otherwise only the given index is updated.
			if(params.length == 0)
			{
				// Hourly data serves as the "already fetched" marker, so a location whose hourly
				// fetch threw keeps null and is fetched again on the next parameterless run.
				if(aryLocation.get(idx).getHourlyData() != null)
				{
					continue;
				}
			}
			else
			{
				if(params[0] != idx)
				{
					SMLog.e("DEBUG", String.format("Skip %s", String.valueOf(idx)));
					continue;
				}				
			}
			LocationWeatherData locationWeatherData = aryLocation.get(idx).getLocationWeatherData();
					
			// Each processed entry must already have location data with a geometry; these reads
			// sit outside the try blocks below.
			selectLocationLat = locationWeatherData.getLocationData().getGeometry().getLocation().getLat();
			selectLocationLng = locationWeatherData.getLocationData().getGeometry().getLocation().getLng();
			
			try
			{
				WeatherData weatherData = WeatherUtill.getWeatherByCity(selectLocationLat, selectLocationLng);					
				aryLocation.get(idx).getLocationWeatherData().setCurrent(weatherData);
				
				// Saving after each fetch keeps earlier results even if a later fetch for the same
				// location fails.
				DataManager.getInstance().save();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				SMLog.e("DEBUG", e);
			}

			try
			{
				ForecaData foreCaData = WeatherUtill.getForecaData(selectLocationLat, selectLocationLng);					
				aryLocation.get(idx).getLocationWeatherData().setForecaData(foreCaData);
				
				DataManager.getInstance().save();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				SMLog.e("DEBUG", e);
			}
			
			try
			{
				HourlyData hourlyData = WeatherUtill.getHourlyData(selectLocationLat, selectLocationLng);					
				aryLocation.get(idx).setHourlyData(hourlyData);
				
				DataManager.getInstance().save();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				SMLog.e("DEBUG", e);
			}

			try
			{
				DailyForecastData dailyForecastData = WeatherUtill.getDailyForecastData(selectLocationLat, selectLocationLng);					
				aryLocation.get(idx).setDailyForecastData(dailyForecastData);
				
				DataManager.getInstance().save();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				SMLog.e("DEBUG", e);
			}

			try
			{
				O3Data o3Data = WeatherUtill.getO3Data(selectLocationLat, selectLocationLng);					
				aryLocation.get(idx).setO3Data(o3Data);
				
				DataManager.getInstance().save();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				SMLog.e("DEBUG", e);
			}
			
			try
			{
				COData coData = WeatherUtill.getCOData(selectLocationLat, selectLocationLng);					
				aryLocation.get(idx).setCoData(coData);
				
				DataManager.getInstance().save();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				SMLog.e("DEBUG", e);
			}
			
			try
			{
				// Only a failure in this last fetch returns false, which stops the loop; locations
				// after this one are left untouched, while data saved earlier remains.
				AVPData avpData = WeatherUtill.getAVPData(selectLocationLat, selectLocationLng);
				aryLocation.get(idx).setAvpData(avpData);
				
				DataManager.getInstance().save();
				
				SMLog.e("DEBUG", String.format("avpData:%s", avpData.toString()));
			}
			catch (Exception e)
			{
				e.printStackTrace();
				SMLog.e("DEBUG", e);
				return false;
			}
		}
    	
		// True even when some of the first six fetches failed for a location, and also when no
		// location was selected.
		return true;
	}
	
    @Override
    protected void onProgressUpdate(Void... values)
    {
        super.onProgressUpdate(values);
    }
	
	@Override
	protected void onPostExecute(Boolean result)
	{
		super.onPostExecute(result);
		
        // The listener is called whatever the result, and the Boolean is not passed on to it.
        if(mTaskWeatherListener != null)
        {
        	mTaskWeatherListener.onTaskWeatherPostExecute();
        }
	}
	
	
}

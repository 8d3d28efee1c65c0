/*
 * Fetches weather, forecasts, pollution, air-quality and geocoding data over HTTP GET and turns
 * each JSON response into a model object with Gson. Each coordinate-based method follows the same
 * steps: format a URL from the coordinates, percent-encode it, read the body line by line into one
 * string, close the connection and parse, letting network and parse errors propagate to the
 * caller. The geocoding lookups instead go through a helper that returns an empty string on a
 * non-OK status. getLocationWeatherData then picks one geocoding result by place type to serve as
 * a location's position.
 */
package com.cyrinix.weather.task;

import android.net.Uri;

import com.google.gson.Gson;
import com.cyrinix.weather.model.Forecast.ForecaData;
import com.cyrinix.weather.model.airvisual.AVPData;
import com.cyrinix.weather.model.aqicn.AQICnData;
import com.cyrinix.weather.model.gmaps.ResultData;
import com.cyrinix.weather.model.openweather.COData;
import com.cyrinix.weather.model.openweather.DailyForecastData;
import com.cyrinix.weather.model.openweather.HourlyData;
import com.cyrinix.weather.model.openweather.LocationWeatherData;
import com.cyrinix.weather.model.openweather.O3Data;
import com.cyrinix.weather.model.openweather.WeatherData;
import com.cyrinix.weather.utility.Convertor;
import com.zenderex.tool.SMLog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * All members are static; each call opens its own connection and creates its own Gson, so calls
 * share no state.
 */
public class WeatherUtill
{
	
	/**
	 * Performs a GET and returns the body with its line breaks removed. A non-OK status yields an
	 * empty string. An exception is printed and the text read up to that point is returned, which
	 * is empty if the failure came before reading. Callers hand the result straight to Gson, which
	 * returns null for an empty string.
	 */
	private static String getLatLongByURL(String requestURL)
	{
	    String response = "";
	    try
	    {
	        HttpURLConnection conn = (HttpURLConnection) new URL(requestURL).openConnection();
	        // Timeouts are in milliseconds; without them a stalled server could block the calling
	        // thread indefinitely.
	        conn.setReadTimeout(15000);
	        conn.setConnectTimeout(15000);
	        conn.setRequestMethod("GET");
	        conn.setDoInput(true);
	        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
	        conn.setDoOutput(false);
	        int responseCode = conn.getResponseCode();

	        if (responseCode == HttpURLConnection.HTTP_OK)
	        {
	            String line;
	            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
	            while ((line = br.readLine()) != null)
	            {
	                response += line;
	            }
	            br.close();
	        } 
	        else
	        {
	            response = "";
	        }
	        conn.disconnect();
	    } 
	    catch (Exception e)
	    {
	        e.printStackTrace();
	    }

	    return response;
	}

	/**
	 * Geocodes free-text input. The address is URL-encoded as UTF-8 so spaces and non-ASCII text
	 * survive in the query; for example, "New York" becomes "New+York". A failed request or a
	 * non-OK status gives an empty response, so this returns null.
	 */
	public static ResultData getGoogleLocationResultData(String strAddress, String language)  throws Exception
	{
		String geocoderalAPI = String.format("https://maps.google.com/maps/api/geocode/json?address=%s&language=%s&sensor=false&key=YOUR_GOOGLE_MAPS_API_KEY", 
				URLEncoder.encode(strAddress, "UTF-8"), language);
		
		// the API key is masked before logging
		SMLog.e("DEBUG", String.format("getGoogleLocationResultData.url:%s", geocoderalAPI.replaceAll("key=[^&]*", "key=***")));
		String strRep = getLatLongByURL(geocoderalAPI);
		
		SMLog.e("DEBUG", String.format("getGoogleLocationResultData.response:%s", strRep));

		Gson gson = new Gson();
		ResultData resultData = gson.fromJson(strRep, ResultData.class);
		
		return resultData;
		
	}
	
	public static ResultData getGoogleLocationResultData(String strAddress,  String country, String language)  throws Exception
	{
		// The address and country are joined by a comma and inserted into the query unencoded, so
		// any reserved characters in them reach the URL as they are.
		String urlString = String.format("https://maps.google.com/maps/api/geocode/json?address=%s,%s&language=%s&sensor=false&key=YOUR_GOOGLE_MAPS_API_KEY", strAddress, country, language);
		
		String strRep = getLatLongByURL(urlString);
		
		SMLog.e("DEBUG", String.format("response:%s", strRep));

		Gson gson = new Gson();
		ResultData resultData = gson.fromJson(strRep, ResultData.class);
		
		return resultData;
		
	}
	
	/**
	 * Current conditions for a coordinate pair. Locale.US keeps a dot as the decimal separator
	 * whatever the device locale. %.1f rounds to one decimal, so a latitude of 37.5665 becomes
	 * "37.6", about 11 km of latitude per step. Any error is thrown to the caller; an error status
	 * makes getInputStream throw.
	 */
	public static WeatherData getNewWeatherData(float lat, float lng) throws Exception
	{
		String urlString = String.format(Locale.US, "https://api.openweathermap.org/data/2.5/weather?lat=%.1f&lon=%.1f&units=metric&appid=YOUR_OPENWEATHERMAP_APP_ID", lat, lng);
		// Characters outside Convertor.ALLOWED_URI_CHARS are percent-encoded, so that set has to
		// contain the URL's own separators such as ':', '/', '?', '&' and '=' for the address to
		// stay valid.
		urlString = Uri.encode(urlString, Convertor.ALLOWED_URI_CHARS);
		
		WeatherData weatherData = null;

		URL url = new URL(urlString);
		HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
		InputStream is = urlConnection.getInputStream();
		BufferedReader br = new BufferedReader(new InputStreamReader(is));

		StringBuilder sb = new StringBuilder();

		String line;
		// readLine drops line terminators, so the body is joined into one line; whitespace between
		// JSON tokens is insignificant, so parsing is unaffected.
		while ((line = br.readLine()) != null)
		{
			sb.append(line);
		}
		br.close();
		urlConnection.disconnect();

		String strRep = sb.toString();
		SMLog.e("DEBUG", String.format("WeatherData:%s", strRep));
		Gson gson = new Gson();
		weatherData = gson.fromJson(strRep, WeatherData.class);
		
		return weatherData;
	}

	public static ForecaData getForecaData(float lat, float lng) throws Exception
	{
		// Uses the same one-decimal, Locale.US rounding of the coordinates; the raw response is
		// logged before parsing.
		String urlString = String.format(Locale.US, "https://tcw.fcawx.net/?lat=%.1f&lon=%.1f&auth=YOUR_FORECA_AUTH_TOKEN&units=metrickmh", lat, lng);
		urlString = Uri.encode(urlString, Convertor.ALLOWED_URI_CHARS);
		ForecaData foreCaData = null;

		URL url = new URL(urlString);
		HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
		InputStream is = urlConnection.getInputStream();
		BufferedReader br = new BufferedReader(new InputStreamReader(is));

		StringBuilder sb = new StringBuilder();

		String line;
		while ((line = br.readLine()) != null)
		{
			sb.append(line);
		}
		br.close();
		urlConnection.disconnect();

		String strRep = sb.toString();
		SMLog.e("DEBUG", String.format("ForecaData:%s", strRep));
		Gson gson = new Gson();
		foreCaData = gson.fromJson(strRep, ForecaData.class);
		
		return foreCaData;
	}
	
	/**
	 * Parses a geocoding response and picks one result as the location, preferring the finest
	 * area. First choice is a result whose types list has exactly three entries with
	 * sublocality_level_1 first or last. Next is the same test for sublocality_level_2, then a
	 * two-entry list containing locality, then administrative_area_level_1, and last the first
	 * result. Returns null when the text parses to null, such as an empty string, and an object
	 * without location data when the results array is empty.
	 */
	public static LocationWeatherData getLocationWeatherData(String strRep) throws Exception
	{
		LocationWeatherData locationWeatherData = new LocationWeatherData();
				
		Gson gson = new Gson();
		ResultData resultData = gson.fromJson(strRep, ResultData.class);

		
		if(resultData == null)
		{
			return null;
		}
		
		if(0 < resultData.getResults().length)
		{
			Boolean isFound = false;
			//find sublocality
			for(int idx = 0; idx < resultData.getResults().length; idx++)
			{
				String[] aryTemp = resultData.getResults()[idx].getTypes();
				
				//if sublocality is in it, use it!!
				if(aryTemp.length == 3)
				{
					// Only positions 0 and 2 are checked: types ["political", "sublocality",
					// "sublocality_level_1"] match through the third entry, while a four-entry
					// list holding the same value is never picked in this pass.
					if( aryTemp[0].equals("sublocality_level_1") 
							|| aryTemp[2].equals("sublocality_level_1"))
					{
						isFound = true;
						locationWeatherData.setLocationData(resultData.getResults()[idx]);
						
						break;
					}
				}
			}
			
			if(isFound == false)
			{
				//find sublocality
				for(int idx = 0; idx < resultData.getResults().length; idx++)
				{
					String[] aryTemp = resultData.getResults()[idx].getTypes();
					
					//if sublocality is in it, use it!!
					if(aryTemp.length == 3)
					{
						if( aryTemp[0].equals("sublocality_level_2") 
								|| aryTemp[2].equals("sublocality_level_2"))
						{
							isFound = true;
							locationWeatherData.setLocationData(resultData.getResults()[idx]);
							
							break;
						}
					}
				}
			}
			
			if(isFound == false)
			{
				//find locality
				for(int idx = 0; idx < resultData.getResults().length; idx++)
				{
					String[] aryTemp = resultData.getResults()[idx].getTypes();
					
					//if locality is in it, use it!!
					if(aryTemp.length == 2)
					{
						// Two-entry lists only: ["locality", "political"] matches here, while a
						// three-entry list containing locality skips this pass and can only be
						// reached by the first-result fallback.
						if( aryTemp[0].equals("locality") 
								|| aryTemp[1].equals("locality"))
						{
							isFound = true;
							locationWeatherData.setLocationData(resultData.getResults()[idx]);
							
							break;
						}
					}
				}
			}

			if(isFound == false)
			{
				//find administrative area
				for(int idx = 0; idx < resultData.getResults().length; idx++)
				{
					String[] aryTemp = resultData.getResults()[idx].getTypes();
					
					//if administrative_area_level_1 is in it, use it!!
					if(aryTemp.length == 2)
					{
						if( aryTemp[0].equals("administrative_area_level_1") 
								|| aryTemp[1].equals("administrative_area_level_1"))
						{
							isFound = true;
							locationWeatherData.setLocationData(resultData.getResults()[idx]);
							
							break;
						}
					}
				}
			}
			
			
			//use first location data
			if(isFound == false)
			{
				isFound = true;
				// Because of this fallback, any non-empty results array yields location data.
				locationWeatherData.setLocationData(resultData.getResults()[0]);
			}

		}

		return locationWeatherData;
	}

	/**
	 * Same request as getNewWeatherData but without logging the response; this is the version
	 * TaskGetWeather calls.
	 */
	public static WeatherData getWeatherByCity(float lat, float lng) throws Exception
	{
		String urlString = String.format(Locale.US, "https://api.openweathermap.org/data/2.5/weather?lat=%.1f&lon=%.1f&units=metric&appid=YOUR_OPENWEATHERMAP_APP_ID", lat, lng);
		urlString = Uri.encode(urlString, Convertor.ALLOWED_URI_CHARS);

		WeatherData weatherData = null;

		URL url = new URL(urlString);
		HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
		InputStream is = urlConnection.getInputStream();
		BufferedReader br = new BufferedReader(new InputStreamReader(is));

		StringBuilder sb = new StringBuilder();

		String line;
		while ((line = br.readLine()) != null)
		{
			sb.append(line);
		}
		br.close();
		urlConnection.disconnect();

		String strRep = sb.toString();
		Gson gson = new Gson();
		weatherData = gson.fromJson(strRep, WeatherData.class);

		return weatherData;
	}
	
	public static HourlyData getHourlyData(float lat, float lng) throws Exception
	{
		// Forecast endpoint with the same one-decimal rounding; TaskGetWeather stores the result
		// as the location's hourly data.
		String urlString = String.format(Locale.US, "https://api.openweathermap.org/data/2.5/forecast?lat=%.1f&lon=%.1f&units=metric&appid=YOUR_OPENWEATHERMAP_APP_ID", lat, lng);
		urlString = Uri.encode(urlString, Convertor.ALLOWED_URI_CHARS);
		
		HourlyData hourlyData = null;

		URL url = new URL(urlString);
		HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
		InputStream is = urlConnection.getInputStream();
		BufferedReader br = new BufferedReader(new InputStreamReader(is));

		StringBuilder sb = new StringBuilder();

		String line;
		while ((line = br.readLine()) != null)
		{
			sb.append(line);
		}
		br.close();
		urlConnection.disconnect();

		String strRep = sb.toString();
		Gson gson = new Gson();
		hourlyData = gson.fromJson(strRep, HourlyData.class);

		return hourlyData;
	}
	
	public static DailyForecastData getDailyForecastData(float lat, float lng) throws Exception
	{
		// cnt=16 requests sixteen daily entries.
		String urlString = String.format(Locale.US, "https://api.openweathermap.org/data/2.5/forecast/daily?lat=%.1f&lon=%.1f&units=metric&cnt=16&appid=YOUR_OPENWEATHERMAP_APP_ID", lat, lng);
		urlString = Uri.encode(urlString, Convertor.ALLOWED_URI_CHARS);
		
		DailyForecastData dailyForecastData = null;

		URL url = new URL(urlString);
		HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
		InputStream is = urlConnection.getInputStream();
		BufferedReader br = new BufferedReader(new InputStreamReader(is));

		StringBuilder sb = new StringBuilder();

		String line;
		while ((line = br.readLine()) != null)
		{
			sb.append(line);
		}
		br.close();
		urlConnection.disconnect();

		String strRep = sb.toString();
		Gson gson = new Gson();
		dailyForecastData = gson.fromJson(strRep, DailyForecastData.class);

		return dailyForecastData;
	}
	
	public static O3Data getO3Data(float lat, float lng) throws Exception
	{
		// %.0f rounds the coordinates to whole degrees in the path, so 37.5665, 126.978 becomes
		// "38,127" and points that round to the same degrees get the same reading.
		String urlString = String.format(Locale.US, "https://api.openweathermap.org/pollution/v1/o3/%.0f,%.0f/current.json?appid=YOUR_OPENWEATHERMAP_APP_ID", lat, lng);
		urlString = Uri.encode(urlString, Convertor.ALLOWED_URI_CHARS);
		
		O3Data o3Data = null;

		URL url = new URL(urlString);
		HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
		InputStream is = urlConnection.getInputStream();
		BufferedReader br = new BufferedReader(new InputStreamReader(is));

		StringBuilder sb = new StringBuilder();

		String line;
		while ((line = br.readLine()) != null)
		{
			sb.append(line);
		}
		br.close();
		urlConnection.disconnect();

		String strRep = sb.toString();
		Gson gson = new Gson();
		o3Data = gson.fromJson(strRep, O3Data.class);

		return o3Data;
	}
	
	public static COData getCOData(float lat, float lng) throws Exception
	{
		// Carbon monoxide counterpart of getO3Data, with the same whole-degree rounding.
		String urlString = String.format(Locale.US, "https://api.openweathermap.org/pollution/v1/co/%.0f,%.0f/current.json?appid=YOUR_OPENWEATHERMAP_APP_ID", lat, lng);
		urlString = Uri.encode(urlString, Convertor.ALLOWED_URI_CHARS);
		
		COData coData = null;

		URL url = new URL(urlString);
		HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
		InputStream is = urlConnection.getInputStream();
		BufferedReader br = new BufferedReader(new InputStreamReader(is));

		StringBuilder sb = new StringBuilder();

		String line;
		while ((line = br.readLine()) != null)
		{
			sb.append(line);
		}
		br.close();
		urlConnection.disconnect();

		String strRep = sb.toString();
		Gson gson = new Gson();
		coData = gson.fromJson(strRep, COData.class);

		return coData;
	}
	
	public static AVPData getAVPData(float lat, float lng) throws Exception
	{
		// %f keeps six decimal places, so unlike the other requests the coordinates go out nearly
		// unrounded; for example, 37.5 becomes "37.500000".
		String urlString = String.format(Locale.US, "https://api.airvisual.com/v2/nearest_city?lat=%f&lon=%f&key=YOUR_AIRVISUAL_API_KEY", lat, lng);
		// the API key is masked before logging
		SMLog.e("DEBUG", String.format("strUrl:%s", urlString.replaceAll("key=[^&]*", "key=***")));
		
		urlString = Uri.encode(urlString, Convertor.ALLOWED_URI_CHARS);
		
		AVPData avpData = null;

		URL url = new URL(urlString);
		HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
		InputStream is = urlConnection.getInputStream();
		BufferedReader br = new BufferedReader(new InputStreamReader(is));

		StringBuilder sb = new StringBuilder();

		String line;
		while ((line = br.readLine()) != null)
		{
			sb.append(line);
		}
		br.close();
		urlConnection.disconnect();

		String strRep = sb.toString();
		Gson gson = new Gson();
		avpData = gson.fromJson(strRep, AVPData.class);

		return avpData;
	}

	public static AQICnData getAQICnData(float lat, float lng) throws Exception
	{
		// %s formats the boxed float with Float.toString, giving its shortest distinguishing form
		// such as "37.5665" with no locale dependence. The ':' after geo and the ';' separator
		// must survive the encoding step below.
		String urlString = String.format("https://api.waqi.info/feed/geo:%s;%s/?token=YOUR_WAQI_TOKEN", lat, lng);
		// the token is masked before logging
		SMLog.e("DEBUG", String.format("strUrl:%s", urlString.replaceAll("token=[^&]*", "token=***")));
		
		urlString = Uri.encode(urlString, Convertor.ALLOWED_URI_CHARS);
		
		AQICnData aqiCNData = null;

		URL url = new URL(urlString);
		HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
		InputStream is = urlConnection.getInputStream();
		BufferedReader br = new BufferedReader(new InputStreamReader(is));

		StringBuilder sb = new StringBuilder();

		String line = "";
		while ((line = br.readLine()) != null)
		{
			sb.append(line);
		}
		br.close();
		urlConnection.disconnect();

		String strRep = sb.toString();
		SMLog.e("DEBUG", String.format("getAQICnData.strRep:%s", strRep));
		
		Gson gson = new Gson();
		aqiCNData = gson.fromJson(strRep, AQICnData.class);

		return aqiCNData;
	}
}

/*
 * Shows a web map centred on the saved location, or on fixed Seoul coordinates when SettingManager
 * reports no saved index, and overlays city weather icons for the visible area. onCreate picks the
 * coordinates from SettingManager's last index and DataManager's location list. It splices them
 * into an HTML page held as one Java string and loads that page into a WebView with JavaScript
 * enabled. Inside the page, the map's load, click and idle events trigger a weather request for
 * the current viewport, and each non-empty response replaces the markers on the map.
 */
package com.cyrinix.weather.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.google.android.gms.maps.model.LatLng;
import com.cyrinix.weather.R;
import com.cyrinix.weather.manager.DataManager;
import com.cyrinix.weather.manager.SettingManager;
import com.zenderex.tool.SMLog;

public class SateliteActivity extends BaseActivity {

    /**
     * Fallback map centre, used whenever SettingManager returns -1 for the last location index.
     */
    static final LatLng SEOUL = new LatLng(37.566535, 126.977969);
    /**
     * Renders the generated page; assigned once in onCreate and never replaced.
     */
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_satelite);

        SMLog.e("DEBUG", String.format("SateliteActivity"));

        // The cast relies on R.id.webview in activity_satelite being a WebView.
        webView = (WebView) findViewById(R.id.webview);
        // The whole page is script, so without JavaScript neither the map nor the weather requests
        // would run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // -1 means no saved location. Any other value is used directly as a position in
        // DataManager's location list, so it must be inside that list's range or get() throws.
        int index = SettingManager.getInstance().getLastIndex();
        // Comma-joined text of the chosen point, e.g. "37.566535,126.977969" for the fallback; it
        // is written to the debug log below.
        String location = String.format("%s,%s", String.valueOf(SEOUL.latitude), String.valueOf(SEOUL.longitude));
        if(index != -1)
            location = String.format("%s,%s",
                String.valueOf(DataManager.getInstance().getAryLocation().get(index).getLocationWeatherData().getLocationData().getGeometry().getLocation().getLat()),
                String.valueOf(DataManager.getInstance().getAryLocation().get(index).getLocationWeatherData().getLocationData().getGeometry().getLocation().getLng()));
        SMLog.e("DEBUG", String.format("location:%s", location));

        // Latitude and longitude are kept as separate strings because they are inserted unquoted
        // into the script's center object, e.g. center: {lat: 37.566535, lng: 126.977969}.
        String latStr = String.valueOf(SEOUL.latitude);
        String lngStr = String.valueOf(SEOUL.longitude);
        if(index != -1) {
            // Reads the same saved location as above. The index comes from SettingManager while
            // the list lives in DataManager, so both singletons must agree on positions.
            latStr = String.valueOf(DataManager.getInstance().getAryLocation().get(index).getLocationWeatherData().getLocationData().getGeometry().getLocation().getLat());
            lngStr = String.valueOf(DataManager.getInstance().getAryLocation().get(index).getLocationWeatherData().getLocationData().getGeometry().getLocation().getLng());
        }

        // In the page, the Maps script's callback runs initGoogleMap, which builds the map at zoom
        // 8 and hooks window load, window click and the map's idle event (delayed 100 ms) to
        // loadCompleteGoogleMap. That function reads the viewport corners and requests cities in
        // the box, ordered west longitude, north latitude, east longitude, south latitude, then
        // zoom. A response with at least one city clears the old markers, turns each city into a
        // GeoJSON point with its icon URL, and adds them all; an empty list keeps the previous
        // markers.
        String html = String.format("<!DOCTYPE html>\n" +
                "<html lang=\"en\">\n" +
                "<head>\n" +
                "<title>Weather layer</title>\n" +
                "<meta name=\"viewport\" content=\"initial-scale=1.0\">\n" +
                "<meta charset=\"utf-8\">\n" +
                "<style>\n" +
                "/* Always set the map height explicitly to define the size of the div\n" +
                "* element that contains the map. */\n" +
                "#map {\n" +
                "height: 100%%;\n" +
                "}\n" +
                "/* Optional: Makes the sample page fill the window. */\n" +
                "html, body {\n" +
                "height: 100%%;\n" +
                "margin: 0;\n" +
                "padding: 0;\n" +
                "}\n" +
                "</style>\n " +
                "</head>\n" +
                "<body>\n" +
                "<div id=\"map\"></div>\n" +
                "<script>\n" +
                "var map;\n" +
                "function initGoogleMap() {\n" +
                "//console.log('initGoogleMap()');\n" +
                "map = new google.maps.Map(document.getElementById('map'), {\n" +
                "center: {lat: " + latStr + ", lng: " + lngStr + "},\n" +
                "zoom: 8\n" +
                "});\n" +
                "google.maps.event.addDomListener(window, 'load', loadCompleteGoogleMap);\n" +
                "google.maps.event.addDomListener(window, 'click', loadCompleteGoogleMap);\n" +
                "map.addListener('idle', function() {\n" +
                "\t\t\twindow.setTimeout(function() {\n" +
                "\t\t\t\tloadCompleteGoogleMap();\n" +
                "\t\t\t}, 100);\n" +
                "\t\t});\n" +
                "}\n"
                + "\n"
                + "function loadCompleteGoogleMap(){\n"
                + "//console.log('loadCompleteGoogleMap()');\n"
                + "\n"
                + "var bounds = map.getBounds();\n"
                + "//console.log(bounds);\n"
                + "var NE = bounds.getNorthEast();\n"
                + "var SW = bounds.getSouthWest();\n"
                + "//console.log(NE);\n"
                + "//console.log(SW);\n"
                + "getOpenWeather(NE.lat(), NE.lng(), SW.lat(), SW.lng());\n"
                + "}\n"
                + "var getOpenWeather = function(northLat, eastLng, southLat, westLng) {\n"
                + "//console.log('getWeather()');\n" + "\n" + "gettingData = true;\n"
                + "            var requestString = \"https://api.openweathermap.org/data/2.5/box/city?bbox=\" + westLng + \",\" + northLat + \",\""
                + " + eastLng + \",\" + southLat + \",\" + map.getZoom() + \"&cluster=yes&format=json\" + \"&APPID="
                + "YOUR_OPENWEATHER_APP_ID"
                + "\";\n"
                + "//console.log(requestString);\n"
                + "request = new XMLHttpRequest();\n"
                + "request.onload = responseOpenWeather;\n"
                + "request.open(\"get\", requestString, true);\n"
                + "request.send();\n"
                + "}\n"
                + "var responseOpenWeather = function() {\n"
                + "//console.log('responseOpenWeather()');\n"
                + "\n"
                + "var results = JSON.parse(this.responseText);\n"
                + "\n"
                + "if (results.list.length > 0) {\n"
                + "resetData();\n"
                + "for (var i = 0; i < results.list.length; i++) {\n"
                + "geoJSON.features.push(jsonToGeoJson(results.list[i]));\n"
                + "}\n"
                + "drawIcons(geoJSON);\n"
                + "}\n"
                + "}\n"
                + "var jsonToGeoJson = function (weatherItem) {\n"
                + "//console.log(weatherItem);\n"
                + "var feature = {\n"
                + "type: \"Feature\",\n"
                + "properties: {\n"
                + "city: weatherItem.name,\n"
                + "weather: weatherItem.weather[0].main,\n"
                + "temperature: weatherItem.main.temp,\n"
                + "min: weatherItem.main.temp_min,\n"
                + "max: weatherItem.main.temp_max,\n"
                + "humidity: weatherItem.main.humidity,\n"
                + "pressure: weatherItem.main.pressure,\n"
                + "windSpeed: weatherItem.wind.speed,\n"
                + "windDegrees: weatherItem.wind.deg,\n"
                + "windGust: weatherItem.wind.gust,\n"
                + "icon: \"http://openweathermap.org/img/w/\" + weatherItem.weather[0].icon  + \".png\",\n"
                + "coordinates: [weatherItem.coord.Lon, weatherItem.coord.Lat]\n"
                + "},\n"
                + "geometry: {\n"
                + "type: \"Point\",\n"
                + "coordinates: [weatherItem.coord.Lon, weatherItem.coord.Lat]\n"
                + "}\n"
                + "};\n"
                + "// Set the custom marker icon\n"
                + "map.data.setStyle(function(feature) {\n"
                + "return {\n"
                + "icon: {\n"
                + "url: feature.getProperty('icon'),\n"
                + "anchor: new google.maps.Point(25, 25)\n"
                + "}\n"
                + "};\n"
                + "});\n"
                + "// returns object\n"
                + "return feature;\n"
                + "};\n"
                + "\n"
                + "// Add the markers to the map\n"
                + "var drawIcons = function (weather) {\n"
                + "//console.log('drawIcons');\n"
                + "//console.log(geoJSON);\n"
                + "\n"
                + "map.data.addGeoJson(geoJSON);\n"
                + "// Set the flag to finished\n"
                + "gettingData = false;\n"
                + "};\n"
                + "// Clear data layer and geoJSON\n"
                + "var resetData = function () {\n"
                + "geoJSON = {\n"
                + "type: \"FeatureCollection\",\n"
                + "features: []\n"
                + "};\n"
                + "map.data.forEach(function(feature) {\n"
                + "map.data.remove(feature);\n"
                + "});\n"
                + "};\n"
                + "</script>\n"
                + "<script src=\"https://maps.googleapis.com/maps/api/js?key=YOUR_GOOGLE_MAPS_API_KEY&callback=initGoogleMap\" async defer></script>\n"
                + "</body>\n" + "</html>"
        );
        // Because the markup went through String.format, each doubled %% in the CSS reaches the
        // page as a single %; a lone % there would make format throw. The base URL is null, but
        // every script and request URL in the page is absolute. The MIME type and encoding match
        // the charset meta tag.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }


    /**
     * The public void (View) signature is the form a layout onClick attribute requires; it closes
     * the screen without setting a result.
     */
    public void backPressed(View view)
    {
        finish();
    }
}

/*
 * Opens the app with a fade-in, makes sure location and storage permissions are granted, then
 * starts location tracking, the update service and a widget refresh before handing over to
 * MainActivity. When the fade ends, `onAnimationEnd` checks the inherited `getCheckPermission()`.
 * If it fails, a non-cancelable `PermissionDialog` is shown, and dismissing it leads to
 * `doPermission()`. Every successful path posts a delayed message to `mMoveHandler`, which runs
 * `setLocation()`, starts MainActivity and finishes this activity. `mFusedLocationClient` and
 * `mLocationCallback` are fields so the callback can unregister itself after its first fix.
 */
package com.cyrinix.weather.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.cyrinix.weather.R;
import com.cyrinix.weather.WeatherApp;
import com.cyrinix.weather.manager.DataManager;
import com.cyrinix.weather.service.UpdateService;
import com.cyrinix.weather.widget.WidgetProvider;
import com.zenderex.dialog.PermissionDialog;
import com.zenderex.tool.SMLog;

public class SplashActivity extends BaseActivity implements Animation.AnimationListener{

    //요청주기
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 1000;
    //가장빠른 주기
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 1000;

    private static final int  sleepTime = 2000;
    private TextView versionText;

    private LinearLayout rootLayout;

    private FusedLocationProviderClient mFusedLocationClient;

    private LocationRequest mLocationRequest;
    private LocationSettingsRequest mLocationSettingsRequest;
    private LocationCallback mLocationCallback;

    private Location mCurrentLocation;


    /**
     * Created during field initialisation on the UI thread, so messages are handled on the main
     * looper. Any message value triggers the same sequence: location setup first, then navigation,
     * then `finish()` so Back does not return to the splash.
     */
    Handler mMoveHandler = new Handler() {
        public void handleMessage(Message msg) {
            setLocation();

            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
            startActivity(intent);

            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        SMLog.e("DEBUG", String.format("SplashActivity"));

        rootLayout	= (LinearLayout) findViewById(R.id.splash_root);

        // Fades the root layout from 30% to full opacity over 1500 ms. The permission flow only
        // starts once this animation ends.
        AlphaAnimation animation = new AlphaAnimation(0.3f  , 1.0F);
        animation.setDuration(1500);
        animation.setAnimationListener(this);
        rootLayout.startAnimation(animation);

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void showPermissionDialog(){
        PermissionDialog pDlg = new PermissionDialog(SplashActivity.this);

        pDlg.setCancelable(false);
        // The dialog cannot be cancelled, so dismissal is the only way onward. If permissions are
        // still missing, the system request starts; otherwise navigation continues after 500 ms.
        pDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (getCheckPermission() == false) {
                    doPermission();
                }else  {
                    mMoveHandler.sendEmptyMessageDelayed(0, 500);
                }
            }
        });
        pDlg.show();
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    /**
     * Entry point of the permission flow. When permissions are already granted, the dialog is
     * skipped and the move is scheduled after 500 ms.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (getCheckPermission() == false) {
            showPermissionDialog();
        }else  {
            mMoveHandler.sendEmptyMessageDelayed(0, 500);
        }


    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }


    /**
     * Requests permissions one group per call: location first, then storage. Only when neither
     * branch applies does it schedule the move to MainActivity.
     */
    @Override
    protected void doPermission() {

        SMLog.e("DEBUG", "doPermission");

        // Location is requested only when both fine and coarse are ungranted. Holding either one
        // is enough to move on to the storage check.
        if (ActivityCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED ) {
            SMLog.e("DEBUG", "checkPermission3");
            // The answer arrives through the permission-result callback under
            // `MY_PERMISSIONS_REQUEST_LOCATION`, which is inherited from `BaseActivity`.
            ActivityCompat.requestPermissions(this, new String[]
                    {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    MY_PERMISSIONS_REQUEST_LOCATION);
        } else if ( ActivityCompat.checkSelfPermission(SplashActivity.this, android.Manifest.permission.READ_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(SplashActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Reached only when a location permission is held. Storage is requested only when both
            // read and write are ungranted.
            SMLog.e("DEBUG", "checkPermission3");
            ActivityCompat.requestPermissions(this, new String[]
                    {android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_STORAGE);
        } else {
            mMoveHandler.sendEmptyMessageDelayed(0, 500);
        }
    }

    /**
     * Sets up a high-accuracy request with a 1000 ms interval. It then asks the fused provider for
     * updates, starts `UpdateService` and broadcasts a widget refresh. It is called from
     * `mMoveHandler` just before this activity finishes.
     */
    @SuppressLint("MissingPermission")
    private void setLocation() {
        SMLog.e("DEBUG", String.format("setLocation"));
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        mLocationSettingsRequest = builder.build();

        // Handles the first fix only. It stores the last location, passes it to
        // `DataManager.setMyLocation` with `false`, then removes itself so no further updates
        // arrive.
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult)
            {
                super.onLocationResult(locationResult);

                mCurrentLocation = locationResult.getLastLocation();

                SMLog.e("DEBUG", String.format("setLocation.onLocationResult"));
                DataManager.getInstance().setMyLocation(mCurrentLocation, false);
                mFusedLocationClient.removeLocationUpdates(mLocationCallback);
            }
        };


        // Built from the application context rather than this activity, because the request
        // outlives the `finish()` that follows in `mMoveHandler`.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(WeatherApp.getAppContext());
        // `Looper.myLooper()` is the main looper here because `setLocation` runs from
        // `mMoveHandler`, so callbacks are delivered on the UI thread.
        mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());


        WeatherApp.getAppContext().startService(new Intent(WeatherApp.getAppContext(), UpdateService.class));

        updateWidgets();
    }

    /**
     * Sends `ACTION_APPWIDGET_UPDATE` to `WidgetProvider` with every widget id it owns. This makes
     * all placed widgets redraw without waiting for the system update period.
     */
    private void updateWidgets() {
        SMLog.e("DEBUG", String.format("updateWidgets"));
        AppWidgetManager mgr = AppWidgetManager.getInstance(WeatherApp.getAppContext());

        SMLog.e("DEBUG", String.format("updateWidgets.mgr:%s", mgr));

        if (mgr != null)  {
            Intent updateIntent = new Intent(WeatherApp.getAppContext(), WidgetProvider.class);
            updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            // The ids come from `getAppWidgetIds` for the `WidgetProvider` component. If no
            // widgets are placed, the extra holds an empty array.
            updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, mgr.getAppWidgetIds(new ComponentName(WeatherApp.getAppContext(), WidgetProvider.class)));
            WeatherApp.getAppContext().sendBroadcast(updateIntent);
        }
    }
}

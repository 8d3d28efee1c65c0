/*
 * Base activity that asks for runtime permissions one group at a time and closes the screen when a
 * group is refused. doPermission checks location, then storage, then phone/SMS, and requests only
 * the first group that has no permission granted. onRequestPermissionsResult finishes the activity
 * if the answer granted nothing; otherwise it calls doPermission again so the next group is asked.
 * getCheckPermission tests the location and storage groups without prompting, and mFinishHandler
 * closes the activity when any message reaches it.
 */
package com.cyrinix.weather.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

import com.zenderex.tool.SMLog;

public class BaseActivity extends Activity {
    /**
     * Request codes sent with requestPermissions and handed back to onRequestPermissionsResult to
     * tell the groups apart; doPermission only ever sends the location, storage and phone codes.
     */
    final int MY_PERMISSIONS_REQUEST_STORAGE = 10001;
    final int MY_PERMISSIONS_REQUEST_PHONE = 10002;
    final int MY_PERMISSIONS_REQUEST_CAMERA = 10003;
    final int MY_PERMISSIONS_REQUEST_CONTACTS = 10004;
    final int MY_PERMISSIONS_REQUEST_SMS = 10005;
    final int MY_PERMISSIONS_REQUEST_LOCATION = 10006;
    final int MY_PERMISSIONS_REQUEST_MICROPHONE = 10007;
    final int MY_PERMISSIONS_REQUEST_CALL_LOG = 10008;
    final int MY_PERMISSIONS_REQUEST_SENSORS = 10009;
    final int MY_PERMISSIONS_REQUEST_CALENDAR = 10010;

    /**
     * These lifecycle overrides only delegate to Activity; subclasses such as DailyActivity
     * override them again and must keep calling super.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns true only when the location pair and the storage pair each have at least one
     * permission granted, since each test fails only if both of its permissions are missing.
     * Example: coarse location plus read storage alone gives true. The phone group is not checked,
     * so true here does not mean doPermission would request nothing.
     */
    protected boolean getCheckPermission() {
        SMLog.e("DEBUG", "checkPermission");
        if ( ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            SMLog.e("DEBUG", "checkPermission3");
            return false;
        }

        if ( ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            SMLog.e("DEBUG", "checkPermission3");
            return false;
        }

        return true;
    }

    /**
     * Walks the groups in the order location, storage, phone, requests the first one that has none
     * of its permissions, then returns, so each call shows at most one system prompt. The phone
     * group counts as missing only when all three of its permissions are absent. When every group
     * has something granted, the call does nothing; onRequestPermissionsResult calls this again
     * after each granted answer to move on to the next group.
     */
    protected void doPermission() {
        SMLog.e("DEBUG", "doPermission");
        if ( ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            SMLog.e("DEBUG", "checkPermission3");
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    MY_PERMISSIONS_REQUEST_LOCATION);
            return;
        }

        if ( ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            SMLog.e("DEBUG", "checkPermission3");
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_STORAGE);
            return;
        }

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            SMLog.e("DEBUG", "checkPermission1");
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_SMS, Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_PHONE_STATE},
                    MY_PERMISSIONS_REQUEST_PHONE);
            return;
        }
    }

    /**
     * Logs the request code, each permission name and each result before acting on them.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SMLog.e("DEBUG", String.format("onRequestPermissionsResult:%d", requestCode));
        for ( int i=0; i<permissions.length; i++ )
            SMLog.e("DEBUG", String.format("permissions:%s", permissions[i]));
        for ( int i=0; i<grantResults.length; i++ )
            SMLog.e("DEBUG", String.format("grantResults:%d %s", i, grantResults[i]));

        int i=0;
        for ( i=0; i<grantResults.length; i++ )
            if ( grantResults[i] != PackageManager.PERMISSION_GRANTED )
                break;

        // For the handled codes, an answer with no grant at all finishes the activity, while any
        // grant calls doPermission, which skips groups already covered and asks for the next.
        // Request codes not listed here are only logged.
        switch ( requestCode ) {
            case MY_PERMISSIONS_REQUEST_PHONE:
                if ( !getResponseGrant(grantResults) ) {
                    finish();
                    return;
                }
                doPermission();
                break;

            case MY_PERMISSIONS_REQUEST_CAMERA:
                if ( !getResponseGrant(grantResults) ) {
                    finish();
                    return;
                }
                doPermission();
                break;

            case MY_PERMISSIONS_REQUEST_LOCATION:
                if ( !getResponseGrant(grantResults) ) {
                    finish();
                    return;
                }
                doPermission();
                break;

            case MY_PERMISSIONS_REQUEST_STORAGE:
                if ( !getResponseGrant(grantResults) ) {
                    finish();
                    return;
                }
                doPermission();
                break;

            case MY_PERMISSIONS_REQUEST_CONTACTS:
                if ( !getResponseGrant(grantResults) ) {
                    finish();
                    return;
                }
                doPermission();
                break;
        }
    }

    /**
     * True when at least one entry is PERMISSION_GRANTED: the loop stops at the first grant, so
     * the index stays below the length. Example: {DENIED, GRANTED} breaks at 1, and 1 < 2 gives
     * true; an empty array leaves the index at 0, which is not below 0, so it returns false.
     */
    protected boolean getResponseGrant(int[] grantResults) {
        boolean nRet = false;
        int i=0;
        for ( i=0; i<grantResults.length; i++ )
            if ( grantResults[i] == PackageManager.PERMISSION_GRANTED )
                break;
        if ( i < grantResults.length )
            nRet = true;
        return nRet;
    }

    /**
     * Created without a Looper, so it posts to the thread that constructs the activity; any
     * message, whatever its what or contents, finishes the activity. It is public so other code
     * can close this screen by sending it a message.
     */
    public Handler mFinishHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            finish();
        }
    };
}

package com.cyrinix.weather.activity;

import android.view.View;

public class AddLocationActivity extends BaseActivity {
    public void clear(View view) {
    }
}

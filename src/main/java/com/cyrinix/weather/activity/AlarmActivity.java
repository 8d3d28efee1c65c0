package com.cyrinix.weather.activity;

public class AlarmActivity extends BaseActivity {
    public void reloadData() {
    }
}

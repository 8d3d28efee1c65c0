package com.cyrinix.weather.activity;

public class MainActivity extends BaseActivity {
}

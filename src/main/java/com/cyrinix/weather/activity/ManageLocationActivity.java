/*
 * Lists the locations returned by DataManager.getAryLocation() in a ListView through
 * ManageLocationAdapter, which receives R.id.region with the list; backPressed simply closes the
 * screen.
 */
package com.cyrinix.weather.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.cyrinix.weather.R;
import com.cyrinix.weather.adapter.ManageLocationAdapter;
import com.cyrinix.weather.manager.DataManager;
import com.cyrinix.weather.model.AllData;
import com.zenderex.tool.SMLog;

import java.util.ArrayList;

public class ManageLocationActivity extends BaseActivity {


    ManageLocationAdapter lstadt;
    ListView listview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_managelocation);
        SMLog.e("DEBUG", String.format("ManageLocationActivity"));

        ArrayList<AllData> aryLocation = DataManager.getInstance().getAryLocation();

        lstadt = new ManageLocationAdapter(this, R.id.region, aryLocation);

        listview = (ListView)findViewById(R.id.listview);
        listview.setAdapter(lstadt);
    }

    /**
     * Its public signature with a single View parameter is the form that layout onClick attributes
     * bind to.
     */
    public void backPressed(View view) {
       this.finish();
    }
}

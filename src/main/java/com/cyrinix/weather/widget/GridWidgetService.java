/*
 * Hands the widget host a GridRemoteViewsFactory for each request, built from the application
 * context and the requesting intent, after logging the call.
 */
package com.cyrinix.weather.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

import com.zenderex.tool.SMLog;

public class GridWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        SMLog.e("DEBUG", "GridWidgetService.onGetViewFactory");
        return new GridRemoteViewsFactory(this.getApplicationContext(), intent);
    }
}

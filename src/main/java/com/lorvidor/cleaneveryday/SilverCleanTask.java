/*
 * Background task that calls the activity's clean with the packageName of each AppInfo value in
 * the given map, skipping null entries; onPostExecute does nothing.
 */
package com.lorvidor.cleaneveryday;

import android.os.AsyncTask;

import com.lorvidor.cleaneveryday.model.AppInfo;

import java.util.Iterator;
import java.util.Map;

class SilverCleanTask extends AsyncTask<Void, Void, String> {
    final SilverActivity activity;
    final Map entries;

    SilverCleanTask(SilverActivity activity, Map map) {
        this.activity = activity;
        this.entries = map;
    }

    @Override
    protected String doInBackground(Void[] params) {
        // The map is raw, so each value is cast to AppInfo when used, and a value of any other
        // type throws ClassCastException.
        Iterator<Map.Entry<String, AppInfo>> it = entries.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, AppInfo> next = it.next();
            if (next == null)
                continue;
            activity.clean(next.getValue().packageName);
        }

        return null;
    }

    @Override
    protected void onPostExecute(String res) {
    }
}

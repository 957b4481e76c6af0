/*
 * Deletes each app's cache file on a background thread, then tells the owning activity once all
 * deletions are done. The map's values must be AppInfo objects, and their keys are ignored.
 */
package com.lorvidor.cleaneveryday;

import android.os.AsyncTask;

import com.lorvidor.cleaneveryday.model.AppInfo;
import com.lorvidor.cleaneveryday.version.FileUtils;

import java.util.Iterator;
import java.util.Map;

class CacheCleanTask extends AsyncTask<Void, Void, String> {
	final SilverActivity activity;
	final Map cacheEntries;	
	
	CacheCleanTask(SilverActivity silverActivity,Map cacheMap) {
	    activity = silverActivity;
	    cacheEntries = cacheMap;
	}
	
	@Override
	protected String doInBackground(Void... params) {
		Iterator iterator = cacheEntries.entrySet().iterator();
		// Runs until the iterator is exhausted and skips null entries; the null result only marks
		// completion for onPostExecute.
		while (true) {                                  
			if (!iterator.hasNext()) {
				return null;
			}
			Map.Entry entry = (Map.Entry) iterator.next();
			if (entry != null) {
				FileUtils.deleteFile(((AppInfo) entry.getValue()).cacheFile);
			}
		}
	}

	@Override
	protected void onPostExecute(String result) {
		// Runs on the UI thread only after every deletion has been attempted.
		activity.onCacheCleaned();
	}

}

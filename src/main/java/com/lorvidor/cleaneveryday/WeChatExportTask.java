/*
 * Copies the files selected in WeChatDetailActivity into an export folder on a background thread,
 * counting each copy as exported or failed. The totals and the folder path go back to the activity
 * on the main thread through onExportFinished.
 */
package com.lorvidor.cleaneveryday;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Environment;

import com.lorvidor.cleaneveryday.model.ApkInfo;
import com.lorvidor.cleaneveryday.version.FileUtils;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

@SuppressLint("StaticFieldLeak")
class WeChatExportTask extends AsyncTask<Void, Void, String> {
    final WeChatDetailActivity activity;
    int failedCount = 0;
    int exportedCount = 0;
    int totalCount = 0;
    /**
     * The folder path ends in a separator, so each file name is appended to it directly.
     */
    String exportDir = Environment.getExternalStorageDirectory() + File.separator
            + "storage" + File.separator + "wechatfile_export" + File.separator;

    WeChatExportTask(WeChatDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(Void... params) {
        totalCount = activity.selectedFiles.size();
        Iterator<Map.Entry<Integer, ApkInfo>> it = activity.selectedFiles.entrySet().iterator();
        while (it.hasNext()) {
            // A null or empty file list stops the loop early, so exportedCount plus failedCount
            // can end up below totalCount.
            if (activity.fileList == null || activity.fileList.size() == 0) {
                break;
            }
            Map.Entry<Integer, ApkInfo> entry = it.next();
            if (entry != null) {
                String srcPath = entry.getValue().filePath;
                new File(exportDir).mkdirs();
                // Files keep their own names, so two selected files that share a name are copied
                // to the same path.
                if (FileUtils.copyFile(srcPath, exportDir + entry.getValue().fileName)) {
                    exportedCount++;
                } else {
                    failedCount++;
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        activity.onExportFinished(totalCount, exportedCount, failedCount, exportDir);
    }
}

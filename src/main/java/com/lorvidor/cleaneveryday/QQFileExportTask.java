/*
 * Copies every selected file into a QQfile_export folder under storage on external storage,
 * keeping each file's name, and counts the copies that succeed and fail. onPostExecute hands the
 * counts and the folder path to onExportFinished.
 */
package com.lorvidor.cleaneveryday;

import android.os.AsyncTask;
import android.os.Environment;

import com.lorvidor.cleaneveryday.model.ApkInfo;
import com.lorvidor.cleaneveryday.version.FileUtils;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

class QQFileExportTask extends AsyncTask<Void, Void, String> {
    final QQDetailActivity activity;
    int successCount = 0;
    int failCount = 0;
    int totalCount = 0;
    /**
     * The path ends with a separator, so a file name is appended directly: a.doc is copied to
     * storage/QQfile_export/a.doc under the external storage root.
     */
    String exportDir = Environment.getExternalStorageDirectory() + File.separator + "storage" + File.separator + "QQfile_export" + File.separator;

    QQFileExportTask(QQDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(Void[] params) {
        totalCount = activity.selectedMap.size();
        Iterator<Map.Entry<Integer, ApkInfo>> it = activity.selectedMap
                .entrySet().iterator();
        // totalCount is the selection size taken first, but the loop stops when fileList is null
        // or empty, so successCount plus failCount can be below totalCount.
        while (it.hasNext()
                && (activity.fileList != null && activity.fileList
                .size() != 0)) {
            Map.Entry<Integer, ApkInfo> next =  it
                    .next();
            if (next == null)
                continue;
            String sourceFile = next.getValue().filePath;
            //批量操作，不提示结果
            new File(exportDir).mkdirs();
            if (FileUtils.copyFile(sourceFile, exportDir + next.getValue().fileName)) {
                successCount++;
            } else {
                failCount++;
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        activity.onExportFinished(totalCount, successCount, failCount, exportDir);
    }
}

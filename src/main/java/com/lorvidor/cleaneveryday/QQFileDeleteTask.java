/*
 * Deletes each selected file off the main thread, adding each deleted file's size to cleanedSize
 * and dropping it from fileList. It then clears the selection and posts message 1 to the
 * activity's handler, which records the totals.
 */
package com.lorvidor.cleaneveryday;

import android.os.AsyncTask;

import com.lorvidor.cleaneveryday.model.ApkInfo;
import com.lorvidor.cleaneveryday.version.FileUtils;

import java.util.Iterator;
import java.util.Map;

class QQFileDeleteTask extends AsyncTask<Void, Void, String> {
    final QQDetailActivity activity;

    QQFileDeleteTask(QQDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(Void[] params) {
        Iterator<Map.Entry<Integer, ApkInfo>> it = activity.selectedMap
                .entrySet().iterator();
        // The loop also stops once fileList is null or empty; a file that fails to delete keeps
        // its entry in fileList and adds nothing to cleanedSize.
        while (it.hasNext()
                && (activity.fileList != null && activity.fileList
                .size() != 0)) {
            Map.Entry<Integer, ApkInfo> next = it
                    .next();
            if (next == null)
                continue;
            String sourceFile = next.getValue().filePath;
            //批量操作，不提示结果
            if (FileUtils.deleteFile(sourceFile)) {
                activity.cleanedSize = activity.cleanedSize + next.getValue().fileSize;
                activity.fileList.remove(next.getValue());
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        activity.selectedMap.clear();
        activity.handler.sendEmptyMessageDelayed(1, 0L);
    }
}

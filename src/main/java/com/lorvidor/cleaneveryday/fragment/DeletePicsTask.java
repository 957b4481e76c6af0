/*
 * Deletes the pictures selected in a PicManagerFragment on a worker thread, then updates that
 * fragment's grid and bottom bar. onPreExecute shows a loading dialog that cannot be cancelled.
 * doInBackground tries to delete the file of each entry in a copy of the selection and records the
 * files that went. onPostExecute removes those files from picFiles, clears the selection and posts
 * message 1 to the fragment's handler.
 */
package com.lorvidor.cleaneveryday.fragment;

import android.os.AsyncTask;

import com.ananas.clean.R;
import com.lorvidor.cleaneveryday.model.ApkInfo;
import com.lorvidor.cleaneveryday.version.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class DeletePicsTask extends AsyncTask<Void, Void, String> {
     final PicManagerFragment fragment;
    // The selection when the delete was confirmed, and the files that went: the list itself
    // changes on the UI thread, in onPostExecute.
    final Map<Integer, ApkInfo> selected;
    final ArrayList<ApkInfo> deleted = new ArrayList<ApkInfo>();

    DeletePicsTask(PicManagerFragment fragment) {

        this.fragment = fragment;
        // Copied here so the worker thread iterates a snapshot, which later changes to
        // checkedItems cannot disturb.
        this.selected = new HashMap<Integer, ApkInfo>(fragment.checkedItems);
    }

    @Override
    protected String doInBackground(Void... voids) {
        Iterator<Map.Entry<Integer, ApkInfo>> iter = selected.entrySet().iterator();
        while (iter.hasNext()) {
            // Stops once the fragment's list is null (onDestroy sets it so) or empty; entries not
            // reached are neither deleted nor recorded.
            if (fragment.picFiles == null || fragment.picFiles.size() == 0) {
                break;
            }
            Map.Entry<Integer, ApkInfo> entry = iter.next();
            if (entry == null) {
                continue;
            }
            ApkInfo file = entry.getValue();
            // Only successful deletes are recorded, so a file that could not be deleted stays in
            // the grid.
            boolean deleteSucc = FileUtils.deleteFile(file.filePath);
            if (deleteSucc) {
                deleted.add(entry.getValue());
            }
        }

        return null;
    }

    @Override
    protected void onPreExecute() {
        // Created on the first delete, then reused by later ones.
        if (fragment.loadingDialog == null) {
            fragment.loadingDialog = FileUtils.createDialog(fragment.getActivity(), R.layout.common_loading_dialog);
            fragment.loadingDialog.setCancelable(false);
            fragment.loadingDialog.setCanceledOnTouchOutside(false);
        }
        fragment.loadingDialog.show();
    }

    @Override
    protected void onPostExecute(String res) {
        // deleted holds the same objects that were taken from picFiles, so removeAll finds them.
        fragment.picFiles.removeAll(deleted);
        fragment.adapter.notifyDataSetChanged();
        if (fragment.loadingDialog != null && fragment.loadingDialog.isShowing()) {
            fragment.loadingDialog.dismiss();
        }
        fragment.checkedItems.clear();
        fragment.updateBottomBar(fragment.getActivity());
        // Message 1 hides the loading view and then shows either the empty state or the grid.
        fragment.handler.sendEmptyMessageDelayed(1, 0);
    }


}

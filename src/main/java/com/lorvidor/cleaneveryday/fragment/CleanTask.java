/*
 * Deletes the checked package files off the UI thread while a loading dialog that cannot be
 * cancelled is shown. The constructor snapshots the checked map, doInBackground deletes each file
 * and records only the successful ones, and onPostExecute removes those from zipFiles, refreshes
 * the list and bottom bar, clears the checks and posts message 1.
 */
package com.lorvidor.cleaneveryday.fragment;

import com.ananas.clean.R;
import com.lorvidor.cleaneveryday.model.ApkInfo;
import com.lorvidor.cleaneveryday.version.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class CleanTask extends android.os.AsyncTask<Void, Void, String> {
    final PackageManagerFragment fragment;
    // The selection when the delete was confirmed, and the files that went: the list itself
    // changes on the UI thread, in onPostExecute.
    final Map<Integer, ApkInfo> selected;
    final ArrayList<ApkInfo> deleted = new ArrayList<ApkInfo>();

    CleanTask(PackageManagerFragment fragment) {
        super();
        this.fragment = fragment;
        // The copy keeps check changes made on the UI thread away from the entries being deleted.
        this.selected = new HashMap<Integer, ApkInfo>(fragment.checkedItems);
    }

    @Override
    protected String doInBackground(Void... params) {
        Iterator<Map.Entry<Integer, ApkInfo>> iterator = selected.entrySet().iterator();
        // The loop stops early once zipFiles is null or empty, and entries come in HashMap order.
        while (iterator.hasNext() && null != fragment.zipFiles && fragment.zipFiles.size() != 0) {
            Map.Entry<Integer, ApkInfo> entry = iterator.next();
            if (null == entry) {
                continue;
            }
            // A file that fails to delete stays listed, because it is never added to deleted.
            boolean result = FileUtils.deleteFile(entry.getValue().filePath);
            if (result) {
                deleted.add(entry.getValue());
            }
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        // The dialog is built once and then reused on later runs.
        if (fragment.progressDialog == null) {
            fragment.progressDialog = FileUtils.createDialog(fragment.getActivity(), R.layout.common_loading_dialog);
            fragment.progressDialog.setCancelable(false);
            fragment.progressDialog.setCanceledOnTouchOutside(false);
        }
        fragment.progressDialog.show();
    }

    @Override
    protected void onPostExecute(String result) {
        fragment.zipFiles.removeAll(deleted);
        fragment.adapter.notifyDataSetChanged();
        if (null != fragment.progressDialog && fragment.progressDialog.isShowing()){
            fragment.progressDialog.dismiss();
        }
        fragment.checkedItems.clear();
        fragment.updateBottomBar(fragment.getActivity());
        fragment.handler.sendEmptyMessageDelayed(1, 0);
    }
}

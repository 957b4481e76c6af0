/*
 * Deletes the files selected in MusicManagerFragment off the UI thread, then updates the fragment.
 * The constructor copies the selection. onPreExecute shows a non-cancelable progress dialog,
 * created once and kept on the fragment. doInBackground deletes each selected file and records the
 * successful ones. onPostExecute removes those from the list, clears the selection, asks for a
 * refresh and posts what 1 to the fragment's handler.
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
import java.util.Map.Entry;

class MusicDeleteTask extends AsyncTask<Void, Void, String> {
    MusicDeleteTask(MusicManagerFragment fragment) {
        this.fragment = fragment;
        // The copy fixes the set to delete, so checkbox taps during the delete do not change the
        // map being iterated.
        this.selected = new HashMap<Integer, ApkInfo>(fragment.selectedItems);
    }

    final MusicManagerFragment fragment;
    // The selection when the delete was confirmed, and the files that went: the list itself
    // changes on the UI thread, in onPostExecute.
    final Map<Integer, ApkInfo> selected;
    final ArrayList<ApkInfo> deleted = new ArrayList<ApkInfo>();
    @Override
    protected String doInBackground(Void... params) {

        Iterator<Entry<Integer, ApkInfo>> iterator = selected.entrySet().iterator();
        while (iterator.hasNext()) {
            // If the list is null or empty, no further files are deleted.
            if(this.fragment.musics == null || this.fragment.musics.size() ==0 ){
                break;
            }
            Entry<Integer, ApkInfo> next = iterator.next();
            if(next == null){
                continue;
            }
            // Only files that FileUtils.deleteFile reports as deleted are recorded; failed ones
            // stay in the list.
            boolean deleteFile = FileUtils.deleteFile(next.getValue().filePath);
            if(deleteFile){
                deleted.add(next.getValue());
            }
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        if (this.fragment.progressDialog == null) {
            this.fragment.progressDialog = FileUtils.createDialog(this.fragment.getActivity(), R.layout.common_loading_dialog);
            this.fragment.progressDialog.setCancelable(false);
            this.fragment.progressDialog.setCanceledOnTouchOutside(false);
        }

        this.fragment.progressDialog.show();
    };

    @Override
    protected void onPostExecute(String result) {
        // Entries are removed by equals, so the list drops exactly the entries that were deleted.
        fragment.musics.removeAll(deleted);
        fragment.adapter.notifyDataSetChanged();
        if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
            fragment.progressDialog.dismiss();
        }
        // Positions are no longer valid after entries are removed, so the selection is cleared.
        fragment.selectedItems.clear();
        MusicManagerFragment.requestRefresh(fragment, fragment.getActivity());
        // what 1 makes the handler show either the remaining list or, when it is empty, the finish
        // screen.
        fragment.handler.sendEmptyMessageDelayed(1, 0l);
    };

}

/*
 * Deletes the checked video files off the UI thread while a loading dialog that can't be cancelled
 * is shown. The steps run in order: onPreExecute shows the dialog, doInBackground deletes the
 * files, and onPostExecute updates the list. onPostExecute removes the deleted entries from
 * videoList, clears the selection and refreshes the delete state. It then sends finish message 1
 * to uiHandler. The fragment's progressDialog is created once and reused by later runs.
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

class VideoCleanTask extends AsyncTask<Void, Void, String> {
   final VideoManagerFragment fragment;
   // The selection when the delete was confirmed, and the files that went: the list itself
   // changes on the UI thread, in onPostExecute.
   final Map<Integer, ApkInfo> selected;
   final ArrayList<ApkInfo> deleted = new ArrayList<ApkInfo>();

   VideoCleanTask(VideoManagerFragment fragment) {
      this.fragment = fragment;
      // Copied here, so checkboxes changed during the delete don't change which files go.
      this.selected = new HashMap<Integer, ApkInfo>(fragment.selectedVideos);
   }

   protected String doInBackground(Void... voids) {
      Iterator iterator = selected.entrySet().iterator();

      // Stops early if videoList becomes null or empty. A file that fails to delete is not added
      // to deleted, so it stays listed.
      while(iterator.hasNext() && fragment.videoList != null && fragment.videoList.size() != 0) {
         Map.Entry entry = (Map.Entry)iterator.next();
         if (entry != null && FileUtils.deleteFile(((ApkInfo)entry.getValue()).filePath)) {
            deleted.add((ApkInfo) entry.getValue());
         }
      }

      return null;
   }

   protected void onPreExecute() {
      if (this.fragment.progressDialog == null) {
         this.fragment.progressDialog = FileUtils.createDialog(this.fragment.getActivity(), R.layout.common_loading_dialog);
         this.fragment.progressDialog.setCancelable(false);
         this.fragment.progressDialog.setCanceledOnTouchOutside(false);
      }

      this.fragment.progressDialog.show();
   }

   @Override
   protected void onPostExecute(String s) {
      // Only files that were really deleted are removed; removeAll matches them using equals.
      fragment.videoList.removeAll(deleted);
      fragment.adapter.notifyDataSetChanged();
      if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
         fragment.progressDialog.dismiss();
      }

      fragment.selectedVideos.clear();
      fragment.updateDeleteState(fragment.getActivity());
      // With a delay of zero, the message is handled after this callback returns and chooses
      // between the empty view and the list.
      fragment.uiHandler.sendEmptyMessageDelayed(1, 0L);
   }
}

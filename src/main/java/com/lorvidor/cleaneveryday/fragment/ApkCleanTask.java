/*
 * Deletes the checked APK files off the UI thread while a loading dialog that can't be cancelled
 * is shown. The steps run in order: onPreExecute shows the dialog, doInBackground deletes the
 * files, and onPostExecute updates the list. onPostExecute then removes the deleted entries from
 * the fragment's list, clears the selection and sends finish message 1 to the fragment's handler.
 * The fragment's tipDialog is created once and reused by later runs.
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

class ApkCleanTask extends AsyncTask<Void, Void, String> {
   final ApkManagerFragment fragment;
   // The selection when the delete was confirmed, and the files that went: the list itself
   // changes on the UI thread, in onPostExecute.
   final Map<Integer, ApkInfo> selected;
   final ArrayList<ApkInfo> deleted = new ArrayList<ApkInfo>();

   ApkCleanTask(ApkManagerFragment fragment) {
      this.fragment = fragment;
      // Copied here, so checkboxes changed while the task runs don't change which files are
      // deleted.
      this.selected = new HashMap<Integer, ApkInfo>(fragment.selectedApks);
   }

   protected String doInBackground(Void... voids) {
      Iterator iterator = selected.entrySet().iterator();

      // The loop stops early if the fragment's list becomes null or empty. A file whose deletion
      // fails is not added to deleted, so it stays in the list.
      while(iterator.hasNext() && fragment.apkList != null && fragment.apkList.size() != 0) {
         Map.Entry entry = (Map.Entry) iterator.next();
         if (entry != null && FileUtils.deleteFile(((ApkInfo) entry.getValue()).filePath)) {
            deleted.add((ApkInfo) entry.getValue());
         }
      }

      return null;
   }

   protected void onPreExecute() {
      if (fragment.tipDialog == null) {
         fragment.tipDialog = FileUtils.createDialog(fragment.getActivity(), R.layout.common_loading_dialog);
         fragment.tipDialog.setCancelable(false);
         fragment.tipDialog.setCanceledOnTouchOutside(false);
      }

      fragment.tipDialog.show();
   }

   @Override
   protected void onPostExecute(String s) {
      // Only files that were really deleted leave the list; removeAll matches them using ApkInfo's
      // equals.
      fragment.apkList.removeAll(deleted);
      fragment.adapter.notifyDataSetChanged();
      if (fragment.tipDialog != null && fragment.tipDialog.isShowing()) {
         fragment.tipDialog.dismiss();
      }

      fragment.selectedApks.clear();
      ApkManagerFragment.requestRefresh(fragment, fragment.getActivity());
      // With a delay of zero, the finish message is handled after this callback returns and
      // switches between the empty view and the list view.
      fragment.handler.sendEmptyMessageDelayed(1, 0L);
   }
}

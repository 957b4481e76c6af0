/*
 * The constructor copies the selection. onPreExecute shows the loading dialog and doInBackground
 * deletes the copied entries. onPostExecute then, on the UI thread, removes the deleted files from
 * fragment.files, refreshes the adapter, dismisses the dialog, clears the selection and updates
 * the delete state before signalling the handler. The list is only changed in that last step.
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

/**
 * Same flow as ApkCleanTask, for FileManagerFragment: deletes the files of the selected rows in
 * the background behind a loading dialog that cannot be cancelled, then sends message what 1 to
 * the fragment's handler.
 */
class FileDeleteTask extends AsyncTask<Void, Void, String> {
   final FileManagerFragment fragment;
   // The selection when the delete was confirmed, and the files that went: the list itself
   // changes on the UI thread, in onPostExecute.
   final Map<Integer, ApkInfo> selected;
   final ArrayList<ApkInfo> deleted = new ArrayList<ApkInfo>();

   FileDeleteTask(FileManagerFragment fragment) {
      this.fragment = fragment;
      // A copy, so ticks made while the delete runs do not change which files go.
      this.selected = new HashMap<Integer, ApkInfo>(fragment.selectedItems);
   }

   protected String doInBackground(Void... voids) {
      Iterator<Map.Entry<Integer, ApkInfo>> iterator = selected.entrySet().iterator();

      // The loop ends early once files is null or empty. An entry whose file fails to delete
      // stays in the list.
      while (iterator.hasNext() && fragment.files != null && fragment.files.size() != 0) {
         Map.Entry<Integer, ApkInfo> entry = iterator.next();
         if (entry != null && FileUtils.deleteFile(entry.getValue().filePath)) {
            deleted.add(entry.getValue());
         }
      }

      return null;
   }

   protected void onPreExecute() {
      // Built once and kept on the fragment, so later tasks reuse the same dialog.
      if (fragment.progressDialog == null) {
         fragment.progressDialog = FileUtils.createDialog(fragment.getActivity(),
               R.layout.common_loading_dialog);
         fragment.progressDialog.setCancelable(false);
         fragment.progressDialog.setCanceledOnTouchOutside(false);
      }

      fragment.progressDialog.show();
   }

   @Override
   protected void onPostExecute(String s) {
      // Only files that were really deleted are removed, so failures stay listed.
      fragment.files.removeAll(deleted);
      fragment.adapter.notifyDataSetChanged();
      if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
         fragment.progressDialog.dismiss();
      }

      // Selection keys are positions in the old list, so they no longer match after removal.
      fragment.selectedItems.clear();
      fragment.updateDeleteState(fragment.getActivity());
      // A delay of 0 queues message 1 behind the work already pending on the handler's thread.
      fragment.handler.sendEmptyMessageDelayed(1, 0L);
   }
}

package com.lorvidor.cleaneveryday.fragment;

import android.os.AsyncTask;

import com.ananas.clean.R;
import com.lorvidor.cleaneveryday.model.ApkInfo;
import com.lorvidor.cleaneveryday.version.FileUtils;

import java.util.Iterator;
import java.util.Map;

/**
 * Deletes the files of the checked APKs in the background behind a loading dialog that cannot be
 * cancelled, then sends message what 1 to the fragment's handler.
 */
class ApkCleanTask extends AsyncTask<Void, Void, String> {
   final ApkManagerFragment fragment;

   ApkCleanTask(ApkManagerFragment fragment) {
      this.fragment = fragment;
   }

   protected String doInBackground(Void... voids) {
      Iterator iterator = fragment.selectedApks.entrySet().iterator();

      // The loop ends early once apkList is null or empty. An entry whose file fails to delete
      // stays in the list.
      while(iterator.hasNext() && fragment.apkList != null && fragment.apkList.size() != 0) {
         Map.Entry entry = (Map.Entry) iterator.next();
         if (entry != null && FileUtils.deleteFile(((ApkInfo) entry.getValue()).filePath)) {
            fragment.apkList.remove(entry.getValue());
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
      if (fragment.tipDialog != null && fragment.tipDialog.isShowing()) {
         fragment.tipDialog.dismiss();
      }

      // Selection keys are positions in the old list, so they no longer match after removal.
      fragment.selectedApks.clear();
      ApkManagerFragment.requestRefresh(fragment, fragment.getActivity());
      fragment.handler.sendEmptyMessageDelayed(1, 0L);
   }
}

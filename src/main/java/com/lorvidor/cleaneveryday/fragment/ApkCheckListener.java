/*
 * Keeps the fragment's selectedApks map in step with a row checkbox, then asks the fragment to
 * refresh through requestRefresh.
 */
package com.lorvidor.cleaneveryday.fragment;

import android.view.View;
import android.widget.CheckBox;

class ApkCheckListener implements View.OnClickListener {
   final ApkManagerFragment.ApkAdapter adapter;

   ApkCheckListener(ApkManagerFragment.ApkAdapter adapter) {
      this.adapter = adapter;
   }

   public void onClick(View view) {
      CheckBox checkBox = (CheckBox)view;
      // The adapter must store the row position as an Integer tag, since that position keys the
      // map; checking the same row twice only overwrites its entry.
      int position = (Integer)checkBox.getTag();
      if (checkBox.isChecked()) {
         this.adapter.fragment.selectedApks.put(position, this.adapter.fragment.apkList.get(position));
      } else {
         this.adapter.fragment.selectedApks.remove(position);
      }

      ApkManagerFragment.requestRefresh(this.adapter.fragment, this.adapter.context);
   }
}

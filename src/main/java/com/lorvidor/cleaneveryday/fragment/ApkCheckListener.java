package com.lorvidor.cleaneveryday.fragment;

import android.view.View;
import android.widget.CheckBox;

class ApkCheckListener implements View.OnClickListener {
   final ApkManagerFragment.ApkAdapter holder;

   ApkCheckListener(ApkManagerFragment.ApkAdapter holder) {
      this.holder = holder;
   }

   public void onClick(View view) {
      CheckBox checkBox = (CheckBox)view;
      // The tag's position both keys selectedApks and indexes apkList, so it must match the
      // current list order.
      int position = (Integer)checkBox.getTag();
      if (checkBox.isChecked()) {
         this.holder.fragment.selectedApks.put(position, this.holder.fragment.apkList.get(position));
      } else {
         this.holder.fragment.selectedApks.remove(position);
      }

      ApkManagerFragment.requestRefresh(this.holder.fragment, this.holder.context);
   }
}

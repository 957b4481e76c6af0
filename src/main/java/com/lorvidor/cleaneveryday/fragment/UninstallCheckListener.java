package com.lorvidor.cleaneveryday.fragment;

import android.view.View;
import android.widget.CheckBox;

class UninstallCheckListener implements View.OnClickListener {
   final UninstallFragment.UninstallAdapter holder;

   UninstallCheckListener(UninstallFragment.UninstallAdapter adapter) {
      this.holder = adapter;
   }

   public void onClick(View view) {
      CheckBox checkBox = (CheckBox)view;
      // The tag must hold the row position as an Integer. It keys selectedItems and is also used
      // to look up the static itemMap.
      int position = (Integer)checkBox.getTag();
      if (checkBox.isChecked()) {
         this.holder.fragment.selectedItems.put(position, UninstallFragment.itemMap.get(position));
      } else {
         this.holder.fragment.selectedItems.remove(position);
      }

      this.holder.fragment.refreshState();
   }
}

/*
 * Mirrors a row checkbox into the fragment's selectedItems and then calls refreshState. The app
 * stored comes from the static UninstallFragment.itemMap, at the position held in the checkbox
 * tag.
 */
package com.lorvidor.cleaneveryday.fragment;

import android.view.View;
import android.widget.CheckBox;

class UninstallCheckListener implements View.OnClickListener {
   final UninstallFragment.UninstallAdapter adapter;

   UninstallCheckListener(UninstallFragment.UninstallAdapter adapter) {
      this.adapter = adapter;
   }

   public void onClick(View view) {
      CheckBox checkBox = (CheckBox)view;
      int position = (Integer)checkBox.getTag();
      if (checkBox.isChecked()) {
         // itemMap must use the same positions the adapter puts in the tags; for a missing
         // position, get returns null and null is stored.
         this.adapter.fragment.selectedItems.put(position, UninstallFragment.itemMap.get(position));
      } else {
         this.adapter.fragment.selectedItems.remove(position);
      }

      this.adapter.fragment.refreshState();
   }
}

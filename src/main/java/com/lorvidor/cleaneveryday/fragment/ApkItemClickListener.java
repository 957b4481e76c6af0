/*
 * Click handler tied to one list position: it hands that position to requestDelete, then closes
 * deleteDialog.
 */
package com.lorvidor.cleaneveryday.fragment;

import android.view.View;

class ApkItemClickListener implements View.OnClickListener {
   final ApkManagerFragment fragment;
   final int position;

   ApkItemClickListener(ApkManagerFragment fragment, int pos) {
      this.fragment = fragment;
      this.position = pos;
   }

   public void onClick(View view) {
      ApkManagerFragment.requestDelete(fragment, this.position);
      fragment.deleteDialog.dismiss();
   }
}

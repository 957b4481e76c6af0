/*
 * Click handler that only closes the fragment's deleteDialog; the selection and the list stay as
 * they were.
 */
package com.lorvidor.cleaneveryday.fragment;

import android.view.View;

class ApkDialogDismissListener implements View.OnClickListener {
   final ApkManagerFragment fragment;

   ApkDialogDismissListener(ApkManagerFragment fragment) {
      this.fragment = fragment;
   }

   public void onClick(View view) {
      fragment.deleteDialog.dismiss();
   }
}

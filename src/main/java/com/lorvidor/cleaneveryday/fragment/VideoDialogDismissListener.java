/*
 * Click handler that only closes the fragment's deleteDialog, leaving the selection and the list
 * as they were.
 */
package com.lorvidor.cleaneveryday.fragment;

import android.view.View;

class VideoDialogDismissListener implements View.OnClickListener {
   final VideoManagerFragment fragment;

   VideoDialogDismissListener(VideoManagerFragment fragment) {
      this.fragment = fragment;
   }

   public void onClick(View view) {
      fragment.deleteDialog.dismiss();
   }
}

/*
 * Cancel button of FileManagerFragment's delete dialog, reaching the open dialog through the
 * fragment's deleteDialog field.
 */
package com.lorvidor.cleaneveryday.fragment;

import android.view.View;

/**
 * Cancel button of FileManagerFragment's delete dialog: only closes it. Nothing is deleted.
 */
class FileDeleteCancelListener implements View.OnClickListener {
   final FileManagerFragment fragment;

   FileDeleteCancelListener(FileManagerFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onClick(View view) {
      fragment.deleteDialog.dismiss();
   }
}

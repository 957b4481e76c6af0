/*
 * Confirm button of FileManagerFragment's delete dialog. The count is fixed when the dialog is
 * built, so later ticks do not change the number passed to startDelete.
 */
package com.lorvidor.cleaneveryday.fragment;

import android.view.View;

/**
 * Confirm button of FileManagerFragment's delete dialog: starts the delete of the selected count,
 * then closes the dialog.
 */
class FileDeleteConfirmListener implements View.OnClickListener {
   final FileManagerFragment fragment;
   final int count;

   FileDeleteConfirmListener(FileManagerFragment fragment, int count) {
      this.fragment = fragment;
      this.count = count;
   }

   @Override
   public void onClick(View view) {
      fragment.startDelete(count);
      fragment.deleteDialog.dismiss();
   }
}

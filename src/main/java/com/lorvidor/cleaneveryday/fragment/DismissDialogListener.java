/*
 * Cancel listener for PicManagerFragment's delete dialog: it dismisses deleteDialog and starts no
 * delete.
 */
package com.lorvidor.cleaneveryday.fragment;

import android.view.View;

class DismissDialogListener implements View.OnClickListener {
     final PicManagerFragment fragment;

    DismissDialogListener(PicManagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.deleteDialog.dismiss();
    }
}

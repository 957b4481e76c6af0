/*
 * Confirm listener for PicManagerFragment's delete dialog: it starts the delete with the selection
 * count shown in the dialog, then dismisses the dialog.
 */
package com.lorvidor.cleaneveryday.fragment;

import android.view.View;

class PicDeleteClickListener implements View.OnClickListener {
     final PicManagerFragment fragment;
    final int position;

    PicDeleteClickListener(PicManagerFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        fragment.startClean(position);
        fragment.deleteDialog.dismiss();
    }
}

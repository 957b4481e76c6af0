/*
 * Cleans the row position fixed when the listener was built, then dismisses the fragment's
 * deleteDialog, in that order.
 */
package com.lorvidor.cleaneveryday.fragment;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {
    final PackageManagerFragment fragment;
    final int position;

    ConfirmClickListener(PackageManagerFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        this.fragment.startClean(this.position);
        this.fragment.deleteDialog.dismiss();
    }
}

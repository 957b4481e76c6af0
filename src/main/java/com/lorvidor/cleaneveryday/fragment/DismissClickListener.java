/*
 * Only dismisses the PackageManagerFragment's deleteDialog, leaving its checked items and files as
 * they were.
 */
package com.lorvidor.cleaneveryday.fragment;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final PackageManagerFragment fragment;

    DismissClickListener(PackageManagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.deleteDialog.dismiss();
    }
}

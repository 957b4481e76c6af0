package com.lorvidor.cleaneveryday.fragment;

import android.view.View;

/**
 * Closes deleteDialog without acting, so deleteDialog must be set before a click.
 */
class DismissClickListener implements View.OnClickListener {
    final PackageManagerFragment fragment;

    DismissClickListener(PackageManagerFragment paramPackageManagerFragment) {
        this.fragment = paramPackageManagerFragment;
    }

    @Override
    public void onClick(View paramView) {
        this.fragment.deleteDialog.dismiss();
    }
}

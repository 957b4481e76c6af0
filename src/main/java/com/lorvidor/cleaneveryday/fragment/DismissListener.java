/*
 * Closes the music fragment's confirm dialog on click; the fragment is held only to reach that
 * dialog.
 */
package com.lorvidor.cleaneveryday.fragment;

import android.view.View;

class DismissListener implements View.OnClickListener {
    final MusicManagerFragment fragment;

    DismissListener(MusicManagerFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.confirmDialog.dismiss();
    }

}

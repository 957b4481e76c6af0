/*
 * Confirms a delete from the music fragment's dialog: the click asks the fragment to delete the
 * item at the position fixed at construction, then closes the dialog.
 */
package com.lorvidor.cleaneveryday.fragment;

import android.view.View;

class MusicConfirmListener implements View.OnClickListener{
    final int position;
    final MusicManagerFragment fragment;

    MusicConfirmListener(MusicManagerFragment fragment, int position) {
        super();
        this.fragment = fragment;
        this.position = position;
    }
    @Override
    public void onClick(View v) {
        MusicManagerFragment.requestDelete(fragment, position);
        fragment.confirmDialog.dismiss();

    }

}

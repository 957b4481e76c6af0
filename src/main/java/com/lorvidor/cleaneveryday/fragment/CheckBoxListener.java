/*
 * Keeps the music fragment's selection map in step with a row's check box: a checked box stores
 * that position's music item and an unchecked one removes it, then the fragment refreshes.
 */
package com.lorvidor.cleaneveryday.fragment;

import android.view.View;
import android.widget.CheckBox;

class CheckBoxListener implements View.OnClickListener {

    final MusicManagerFragment.MusicAdapter adapter;

    CheckBoxListener(MusicManagerFragment.MusicAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        CheckBox check = (CheckBox)v;
        // The tag must hold the row's Integer position; a null tag fails when it is unboxed.
        int position = (Integer)check.getTag();
        if (check.isChecked()){
            adapter.fragment.selectedItems.put(position, adapter.fragment.musics.get(position));
        } else {
            adapter.fragment.selectedItems.remove(position);
        }
        MusicManagerFragment.requestRefresh(adapter.fragment, adapter.context);
    }
}

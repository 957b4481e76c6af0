package com.lorvidor.cleaneveryday.fragment;

import android.view.View;
import android.widget.CheckBox;

class CheckBoxListener implements View.OnClickListener {

    final MusicManagerFragment.MusicAdapter holder;

    CheckBoxListener(MusicManagerFragment.MusicAdapter holder) {
        super();
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        CheckBox check = (CheckBox)v;
        // The checkbox tag must hold the row position as an Integer; selections are keyed by it,
        // and the delete state is refreshed after every toggle.
        int position = (Integer)check.getTag();
        if (check.isChecked()){
            holder.fragment.selectedItems.put(position, holder.fragment.musics.get(position));
        } else {
            holder.fragment.selectedItems.remove(position);
        }
        MusicManagerFragment.requestRefresh(holder.fragment, holder.context);
    }
}

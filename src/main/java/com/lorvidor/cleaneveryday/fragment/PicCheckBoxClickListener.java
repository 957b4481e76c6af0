/*
 * Keeps the picture fragment's checked-item map in step with a row checkbox, then refreshes the
 * fragment's bottom bar after each toggle.
 */
package com.lorvidor.cleaneveryday.fragment;

import android.view.View;
import android.widget.CheckBox;

class PicCheckBoxClickListener implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        CheckBox checkBox = (CheckBox) view;
        // The checkbox tag must hold an Integer row position, or this cast fails.
        int position = (Integer) checkBox.getTag();

        PicManagerFragment outer = adapter.fragment;
        if (checkBox.isChecked()) {
            // The position is the key and the picture at that position is the value, so it must
            // still index picFiles.
            outer.checkedItems.put(position, outer.picFiles.get(position));
        } else {
            // Boxing the position gives remove the same Integer key that put stored.
            outer.checkedItems.remove(Integer.valueOf(position));
        }

        outer.updateBottomBar(adapter.context);

    }

    final PicManagerFragment.PicAdapter adapter;

    PicCheckBoxClickListener(PicManagerFragment.PicAdapter adapter) {
        this.adapter = adapter;
    }

}

/*
 * Keeps a PackageManagerFragment's checkedItems in step with each row checkbox. The checkbox tag
 * holds the row index. Checking maps that index to its zipFiles entry, unchecking removes it, and
 * the bottom bar then refreshes.
 */
package com.lorvidor.cleaneveryday.fragment;

import android.view.View;
import android.widget.CheckBox;

class CheckBoxClickListener implements View.OnClickListener {
    final PackageManagerFragment.ZipAdapter adapter;

    CheckBoxClickListener(PackageManagerFragment.ZipAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {

        CheckBox vChild = (CheckBox) v;

        // The tag must hold the Integer row position set when the row was bound, or this cast
        // fails.
        int index = (Integer) vChild.getTag();

        if (vChild.isChecked()) {
            this.adapter.fragment.checkedItems.put(index, this.adapter.fragment.zipFiles.get(index));
        } else {
            this.adapter.fragment.checkedItems.remove(index);
        }
        this.adapter.fragment.updateBottomBar(this.adapter.context);
    }
}

package com.lorvidor.cleaneveryday.fragment;

import android.view.View;
import android.widget.CheckBox;

/**
 * Mirrors a row checkbox into checkedItems, using the tag as the index into zipFiles.
 */
class CheckBoxClickListener implements View.OnClickListener {
    final PackageManagerFragment.ZipAdapter adapter;

    CheckBoxClickListener(PackageManagerFragment.ZipAdapter paramZipAdapter) {
        this.adapter = paramZipAdapter;
    }

    @Override
    public void onClick(View v) {

        CheckBox vChild = (CheckBox) v;

        int index = (Integer) vChild.getTag();

        // isChecked already reflects the state after this click toggled it.
        if (vChild.isChecked()) {
            this.adapter.this$0.checkedItems.put(index, this.adapter.this$0.zipFiles.get(index));
        } else {
            this.adapter.this$0.checkedItems.remove(index);
        }
        // Refreshes the delete state after every change.
        PackageManagerFragment.access$5100(this.adapter.this$0, this.adapter.context);
    }
}

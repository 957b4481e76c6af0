package com.lorvidor.cleaneveryday;

import android.view.View;
import android.widget.CheckBox;

/**
 * Keeps selectedMap in step with one row checkbox, keyed by list position.
 */
class QQItemCheckListener implements View.OnClickListener {
    final QQDetailActivity.ItemHolder itemHolder;

    QQItemCheckListener(QQDetailActivity.ItemHolder itemHolder) {
        this.itemHolder = itemHolder;
    }

    @Override
    public void onClick(View v) {
        CheckBox checkBox = (CheckBox) v;
        // Expects the row position to be stored as an Integer tag.
        int position = (Integer) checkBox.getTag();
        if (checkBox.isChecked())
            itemHolder.activity.selectedMap.put(
                    position,
                    itemHolder.activity.fileList
                            .get(position));
        else
            itemHolder.activity.selectedMap.remove(position);
        itemHolder.activity.updateSelectedState();
    }
}

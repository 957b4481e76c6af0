/*
 * Click listener on a file row's checkbox. It adds or removes that row in selectedMap, keyed by
 * the position stored as the view's Integer tag and holding fileList.get(position), then asks the
 * activity to refresh its selection state.
 */
package com.lorvidor.cleaneveryday;

import android.view.View;
import android.widget.CheckBox;

class QQItemCheckListener implements View.OnClickListener {
    final QQDetailActivity.FileAdapter adapter;

    QQItemCheckListener(QQDetailActivity.FileAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        CheckBox checkBox = (CheckBox) v;
        int position = (Integer) checkBox.getTag();
        if (checkBox.isChecked())
            adapter.activity.selectedMap.put(
                    position,
                    adapter.activity.fileList
                            .get(position));
        else
            adapter.activity.selectedMap.remove(position);
        adapter.activity.updateSelectedState();
    }
}

/*
 * Toggles selection of a WeChatActivity row, keeping the activity's selection map and its clean
 * button in step.
 */
package com.lorvidor.cleaneveryday;

import android.view.View;

class WeChatItemSelectListener implements View.OnClickListener {
    final WeChatActivity.WeChatAdapter adapter;
    final int position;

    WeChatItemSelectListener(WeChatActivity.WeChatAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The map key comes from the view's tag, not the stored position; the tag must hold an
        // Integer or the cast fails.
        int index = (Integer) v.getTag();
        if (v.isSelected()) {
            v.setSelected(false);
            adapter.activity.selectedItems.remove(index);
        } else {
            adapter.activity.selectedItems.put(index, ((WeChatActivity.WeChatFileItem) adapter.getItem(this.position)).getData());
            v.setSelected(true);
        }
        // The clean button is enabled only while at least one item is selected.
        if (adapter.activity.selectedItems.size() <= 0) {
            adapter.activity.cleanButton.setEnabled(false);
        } else {
            adapter.activity.cleanButton.setEnabled(true);
        }
    }
}

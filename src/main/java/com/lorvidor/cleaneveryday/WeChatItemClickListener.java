/*
 * Row tap handler for the WeChatActivity adapter: opens WeChatDetailActivity for the item at the
 * stored position, passing its title and data as the extras title and data.
 */
package com.lorvidor.cleaneveryday;

import android.content.Intent;
import android.view.View;

class WeChatItemClickListener implements View.OnClickListener {
    final WeChatActivity.WeChatAdapter adapter;
    final int position;

    WeChatItemClickListener(WeChatActivity.WeChatAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(adapter.activity, WeChatDetailActivity.class);
        // The position is fixed when the listener is created, so it must still match the adapter's
        // data at tap time.
        intent.putExtra("title", ((WeChatActivity.WeChatFileItem) adapter.getItem(this.position)).getTitle());
        intent.putExtra("data", ((WeChatActivity.WeChatFileItem) adapter.getItem(this.position)).getData());
        adapter.activity.startActivity(intent);
    }
}

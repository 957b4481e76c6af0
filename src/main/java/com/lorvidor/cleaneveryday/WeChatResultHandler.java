/*
 * Receives the result of a clean in WeChatActivity on the main thread and shows the finishing
 * screen. Code 0 shows CleanOverFragment with a size of zero, while code 1 first adds
 * activity.cleanedSize to the stored lifetime total and to today's total, then shows the fragment
 * with that size. Both codes call onCleanFinished before replacing the content frame, and other
 * codes are ignored.
 */
package com.lorvidor.cleaneveryday;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.ananas.clean.R;
import com.lorvidor.cleaneveryday.fragment.CleanOverFragment;
import com.lorvidor.cleaneveryday.version.ActivityUtils;
import com.lorvidor.cleaneveryday.version.FileUtils;

@SuppressLint("HandlerLeak")
class WeChatResultHandler extends Handler {
    final WeChatActivity activity;

    @SuppressLint("HandlerLeak")
    WeChatResultHandler(WeChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                activity.onCleanFinished();
                activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fl_content, CleanOverFragment.newInstance(0L, "WeChatActivity"), "wechat").commit();
                break;
            case 1:
                // Running total across all cleans; example: a stored 300 with cleanedSize 200
                // stores 500.
                long size_total = ActivityUtils.getLong("wechatclean_size_total", 0l);
                ActivityUtils.putLong("wechatclean_size_total", (size_total + activity.cleanedSize));
                String cuDate = FileUtils.getCurrentDate();
                // With no day stored yet, the day is stored now, so a later day resets the counter.
                String lastTime = ActivityUtils.getString("wechatclean_last_time","");
                // reset today's counter when the day has changed
                if(!cuDate.equals(lastTime)){
                    ActivityUtils.putString("wechatclean_last_time",cuDate);
                    ActivityUtils.putLong("wechatclean_size_today",0l);
                }
                // Read after the possible reset, so on a new day today's total becomes just
                // cleanedSize.
                long todayCleaned = ActivityUtils.getLong("wechatclean_size_today", 0l);
                ActivityUtils.putLong("wechatclean_size_today",(todayCleaned + activity.cleanedSize));

                activity.onCleanFinished();
                // The fragment is tagged wechat in both cases and replaces whatever
                // R.id.fl_content holds.
                activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fl_content, CleanOverFragment.newInstance(activity.cleanedSize, "WeChatActivity"), "wechat").commit();

                break;
            default:
                break;
        }
    }
}

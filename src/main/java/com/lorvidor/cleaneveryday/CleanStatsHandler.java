/*
 * Handler run after a file deletion: message 1 adds the activity's cleanedSize to a stored
 * lifetime total and to a per-day total, then either closes the screen or refreshes its list.
 */
package com.lorvidor.cleaneveryday;

import android.os.Handler;
import android.os.Message;

import com.lorvidor.cleaneveryday.version.ActivityUtils;
import com.lorvidor.cleaneveryday.version.FileUtils;

class CleanStatsHandler extends Handler {
    final QQDetailActivity activity;

    CleanStatsHandler(QQDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            long qqSizeTotal = ActivityUtils.getLong("qqclean_size_total", 0L);
            ActivityUtils.putLong("qqclean_size_total", qqSizeTotal + activity.cleanedSize);
            String dateStr = FileUtils.getCurrentDate();
            // With no day stored yet, the day is stored now, so a later day resets today's total.
            String lastDate = ActivityUtils.getString("qqclean_last_time", "");
            // Example: the stored day is yesterday, today's total is 500 and cleanedSize is 200;
            // the day differs, so today's total resets to 0 and then becomes 200, while the
            // lifetime total gains 200.
            if (!dateStr.equals(lastDate)) {
                ActivityUtils.putString("qqclean_last_time", dateStr);
                ActivityUtils.putLong("qqclean_size_today", 0L);
            }
            long qqSizeToday = ActivityUtils.getLong("qqclean_size_today", 0L);
            ActivityUtils.putLong("qqclean_size_today", qqSizeToday + activity.cleanedSize);


            //列表已清空则退出，否则刷新列表
            if (activity.fileList != null
                    && activity.fileList.size() == 0) {
                // The screen finishes only when fileList exists and is empty; a null list falls
                // through to the refresh.
                activity.finish();
            } else {
                activity.adapter.notifyDataSetChanged();
            }
        }

    }
}

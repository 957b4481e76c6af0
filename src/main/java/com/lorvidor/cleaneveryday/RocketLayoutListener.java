/*
 * Centres rocketView horizontally after its first measured layout, then removes itself so later
 * layouts leave the translation alone.
 */
package com.lorvidor.cleaneveryday;

import android.view.ViewTreeObserver;

class RocketLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final RocketCleanActivity activity;

    RocketLayoutListener(RocketCleanActivity activity) {
        this.activity = activity;
    }

    /**
     * Example: a screen width of 1080 and a rocket width of 200 give a translationX of 540 minus
     * 100, or 440.
     */
    @Override
    public void onGlobalLayout() {
        //把rocket水平移动到中间
        activity.rocketView.setTranslationX(activity.screenWidth / 2 - activity.rocketView.getMeasuredWidth()/ 2 );
        //移除宿主TreeObserver中的OnGlobalLayoutListener回调函数
        activity.rocketView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }
}

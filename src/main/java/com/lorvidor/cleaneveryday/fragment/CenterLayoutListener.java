/*
 * Layout listener that runs once: it places CleanOverFragment's icon at the horizontal centre of
 * the screen once the icon's width has been measured.
 */
package com.lorvidor.cleaneveryday.fragment;

import android.view.ViewTreeObserver;

class CenterLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
   final CleanOverFragment fragment;

   CenterLayoutListener(CleanOverFragment fragment) {
      this.fragment = fragment;
   }

   // Centers the icon horizontally once it has been measured.
   public void onGlobalLayout() {
      // Example: screenWidth 1080 and an icon 200 wide give 540 - 100 = 440. Integer division
      // drops half pixels.
      this.fragment.iconView.setTranslationX(this.fragment.screenWidth / 2 - this.fragment.iconView.getMeasuredWidth() / 2);
      // Removed after the first call, so later layout passes don't move the icon again.
      this.fragment.iconView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
   }
}

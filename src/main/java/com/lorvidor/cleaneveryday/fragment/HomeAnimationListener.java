/*
 * Turns each animation frame's value into degrees on HomeFragment's memory wheel.
 */
package com.lorvidor.cleaneveryday.fragment;

import android.animation.ValueAnimator;

class HomeAnimationListener
  implements ValueAnimator.AnimatorUpdateListener
{
  final HomeFragment fragment;

  HomeAnimationListener(HomeFragment homeFragment)
  {
    fragment = homeFragment;
  }

  public void onAnimationUpdate(ValueAnimator animator)
  {
    // A value of 10000 maps to 360 degrees; for example 2500 gives 90, and 90.5 is passed on.
    float progress = (360.0F * ((Float)animator.getAnimatedValue()).floatValue()) / 10000.0F;
    fragment.memoryWheel.setProgress(progress + 0.5F);
  }
}

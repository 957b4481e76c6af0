/*
 * Starts the fragment's finishing animation. If building or starting it throws, the ring, dot,
 * wave and check views are made fully opaque instead.
 */
package com.lorvidor.cleaneveryday.fragment;

class CleanOverAnimationRunnable implements Runnable {
   final CleanOverFragment fragment;

   CleanOverAnimationRunnable(CleanOverFragment fragment) {
      this.fragment = fragment;
   }

   public void run() {
      try {
         this.fragment.createAnimator().start();
      } catch (Exception e) {
         // Without the animation, show the views in their final state.
         this.fragment.ringView.setAlpha(1.0F);
         this.fragment.dotView.setAlpha(1.0F);
         this.fragment.waveView.setAlpha(1.0F);
         this.fragment.checkView.setAlpha(1.0F);
         // A translation of 0 puts the check back at its layout position.
         this.fragment.checkView.setTranslationY(0.0F);
      }

   }
}

package com.lorvidor.cleaneveryday.fragment;

class CleanOverAnimationRunnable implements Runnable {
   final CleanOverFragment fragment;

   CleanOverAnimationRunnable(CleanOverFragment fragment) {
      this.fragment = fragment;
   }

   public void run() {
      // Any exception from creating or starting the animator goes to the catch block.
      try {
         this.fragment.createAnimator().start();
      } catch (Exception e) {
         // Without the animation, show the views in their final state.
         c.d.a.a_2.a(this.fragment.ringView, 1.0F);
         c.d.a.a_2.a(this.fragment.dotView, 1.0F);
         c.d.a.a_2.a(this.fragment.waveView, 1.0F);
         c.d.a.a_2.a(this.fragment.checkView, 1.0F);
         c.d.a.a_2.b(this.fragment.checkView, 0.0F);
      }

   }
}

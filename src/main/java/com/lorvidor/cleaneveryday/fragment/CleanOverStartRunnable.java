/*
 * Runnable that calls startEntrance on the given CleanOverFragment when it runs.
 */
package com.lorvidor.cleaneveryday.fragment;

class CleanOverStartRunnable implements Runnable {
   final CleanOverFragment fragment;

   CleanOverStartRunnable(CleanOverFragment fragment) {
      this.fragment = fragment;
   }

   public void run() {
      this.fragment.startEntrance();
   }
}

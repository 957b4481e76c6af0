/*
 * Passes progress messages to CleaningFragment: message 0 carries a package name for
 * updateProgressText, and any other message code is ignored.
 */
package com.lorvidor.cleaneveryday.fragment;

import android.os.Handler;
import android.os.Message;

class CleaningProgressHandler extends Handler {
   final CleaningFragment fragment;

   CleaningProgressHandler(CleaningFragment fragment) {
      this.fragment = fragment;
   }

   public void handleMessage(Message message) {
      switch(message.what) {
      case 0:
         // CleaningScanTask sends these messages, with obj set to the package name.
         String packageName = (String)message.obj;
         this.fragment.updateProgressText(packageName);
         break;
      }

   }
}

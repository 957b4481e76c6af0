/*
 * Click handler that ignores which view was clicked and calls openSettings on the
 * AccessPermissionFragment it was built with.
 */
package com.lorvidor.cleaneveryday.fragment;

import android.view.View;

class AccessPermissionClickListener implements View.OnClickListener {
   final AccessPermissionFragment fragment;

   AccessPermissionClickListener(AccessPermissionFragment fragment) {
      this.fragment = fragment;
   }

   public void onClick(View view) {
      fragment.openSettings();
   }
}

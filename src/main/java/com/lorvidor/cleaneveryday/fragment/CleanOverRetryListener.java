/*
 * Retry handler that checks access again. If access is granted, it hides the no-access view, shows
 * the content and starts the fragment's scanner. Otherwise the no-access view stays and the
 * content is hidden.
 */
package com.lorvidor.cleaneveryday.fragment;

import android.view.View;

import com.lorvidor.cleaneveryday.version.FileUtils;

class CleanOverRetryListener implements View.OnClickListener {
   final CleanOverFragment fragment;

   CleanOverRetryListener(CleanOverFragment fragment) {
      this.fragment = fragment;
   }

   public void onClick(View view) {
      if (FileUtils.isAccessGranted(fragment.getActivity())) {
         this.fragment.noAccessView.setVisibility(View.GONE);
         this.fragment.contentView.setVisibility(View.VISIBLE);
         this.fragment.scanner().start();
      } else {
         this.fragment.noAccessView.setVisibility(View.VISIBLE);
         this.fragment.contentView.setVisibility(View.GONE);
      }

   }
}

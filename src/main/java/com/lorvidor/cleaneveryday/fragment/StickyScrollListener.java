/*
 * Forwards each StickyLayout scroll offset to HomeFragment.scaleHeader together with the header's
 * original height.
 */
package com.lorvidor.cleaneveryday.fragment;

import com.lorvidor.cleaneveryday.ui.StickyLayout;

class StickyScrollListener
  implements StickyLayout.ScrollListener
{
  final HomeFragment fragment;

  StickyScrollListener(HomeFragment homeFragment)
  {
    fragment = homeFragment;
  }

  @Override
  public void onScroll(float offset)
  {
    int headerHeight = fragment.stickyLayout.getOriginalHeaderHeight();
    fragment.scaleHeader(offset, headerHeight);
  }
}

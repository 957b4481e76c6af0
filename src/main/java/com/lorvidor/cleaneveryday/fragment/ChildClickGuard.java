/*
 * Throttles child clicks in HomeFragment's expandable list, opening the manager activity for the
 * clicked child only if more than 1000 ms have passed since the last accepted click.
 */
package com.lorvidor.cleaneveryday.fragment;

import android.view.View;
import android.widget.ExpandableListView;

class ChildClickGuard
  implements ExpandableListView.OnChildClickListener
{
  final HomeFragment fragment;
  long lastClickTime;

  ChildClickGuard(HomeFragment homeFragment)
  {
    fragment = homeFragment;
    lastClickTime = 0L;
  }

  public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id)
  {
    long now = System.currentTimeMillis();
    // Example: accepted at 5000 ms, a click at 5800 is ignored and one at 6001 opens; ignored
    // clicks leave lastClickTime unchanged.
    if (now - lastClickTime > 1000L)
    {
      fragment.openManagerActivity(childPosition);
      lastClickTime = now;
    }
    return false;
  }
}

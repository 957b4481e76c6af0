/*
 * Adapts a BannerView's pageViews list to a ViewPager. The page count and every page come straight
 * from that list, and each page object is the view itself, so banner must be set before the pager
 * queries this adapter.
 */
package com.lorvidor.mads.banner;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

public class BannerPagerAdapter extends PagerAdapter {
    public BannerView banner = null;

    /**
     * The count is read live from the list, so a changed list only shows after the pager is told
     * the data changed.
     */
    @Override public int getCount() {
        return banner.pageViews.size();
    }

    @Override public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so identity comparison is
        // enough to match a view to its page.
        return view == object;
    }

    @Override public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(banner.pageViews.get(position));
    }

    @Override public Object instantiateItem(ViewGroup container, int position) {
        container.addView(banner.pageViews.get(position));
        return banner.pageViews.get(position);
    }
}

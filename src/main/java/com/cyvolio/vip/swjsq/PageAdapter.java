/*
 * Pager adapter over a fixed list of ready-made views. Each page object is the View itself: it is
 * added to the container when the page is instantiated and removed when it is destroyed, which is
 * why isViewFromObject compares by identity.
 */
package com.cyvolio.vip.swjsq;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class PageAdapter extends PagerAdapter {
    private List mPages;

    public PageAdapter(List pages) {
        // The list reference is stored as given; a null list yields zero pages.
        this.mPages = pages;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Every element must be a View, or this cast throws.
        container.removeView((View) mPages.get(position));
    }

    @Override
    public int getCount() {
        return mPages == null ? 0 : mPages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView((View) mPages.get(position));
        return mPages.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}

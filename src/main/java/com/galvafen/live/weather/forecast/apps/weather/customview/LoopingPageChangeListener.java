/*
 * Keeps a ViewPager with padded end pages looping. On each selection it posts a jump for 300 ms
 * later: from the first page to the next-to-last page, or from the last page to page 1, without
 * animation. It then asks the adapter to refresh the fragment at the selected position.
 * Scroll-state, scroll and selection callbacks go on to an optional delegate, with positions
 * lowered by one to drop the leading padding page.
 */
package com.galvafen.live.weather.forecast.apps.weather.customview;

import android.support.v4.view.ViewPager;

import com.galvafen.live.weather.forecast.apps.adapters.LocationPagerAdapter;
import com.galvafen.live.weather.forecast.apps.models.Location.Address;

import java.util.ArrayList;

public class LoopingPageChangeListener implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener delegate;
    private LocationPagerAdapter adapter;

    public LoopingPageChangeListener(ViewPager viewPager, LocationPagerAdapter adapter,
                                     ArrayList<Address> addresses) {
        this.viewPager = viewPager;
        this.adapter = adapter;
    }

    @Override
    public void onPageSelected(final int position) {
        scheduleSelection(position);
        notifySelected(position);
    }

    private void scheduleSelection(final int position) {
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                loopPage(position);
            }
        }, 300);
    }

    /**
     * With 5 adapter pages, lastItem is 4: selecting 0 jumps to 3, and selecting 4 jumps to 1.
     * refreshFragment still gets the selected position, 0 or 4, not the page jumped to.
     */
    private void loopPage(final int position) {
        final int lastItem = viewPager.getAdapter().getCount() - 1;

        if (position == 0) {
            viewPager.setCurrentItem(lastItem - 1, false);
        } else if (position == lastItem) {
            viewPager.setCurrentItem(1, false);
        }

        adapter.refreshFragment(position);
    }

    private void notifySelected(final int position) {
        if (delegate != null) {
            // Selecting page 1 reports 0 to the delegate; the padding pages report -1 and, with 5
            // pages, 3.
            delegate.onPageSelected(position - 1);
        }
    }

    @Override
    public void onPageScrollStateChanged(final int state) {
        notifyStateChanged(state);
    }

    private void notifyStateChanged(final int state) {
        if (delegate != null) {
            delegate.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset,
                               final int positionOffsetPixels) {
        notifyScrolled(position, positionOffset, positionOffsetPixels);
    }

    private void notifyScrolled(final int position, final float positionOffset,
                                final int positionOffsetPixels) {
        if (delegate != null) {
            delegate.onPageScrolled(position - 1, positionOffset, positionOffsetPixels);
        }
    }
}

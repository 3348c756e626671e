/*
 * Pages through saved addresses with one WeatherHomeFragment per page, and wraps around when there
 * are several addresses. With more than one address, an extra page sits at each end: page 0
 * repeats the last address and the final page repeats the first, so pages 1 to n hold them in
 * order. Fragments are cached in a SparseArray keyed by page position and created lazily by
 * getItem. The refresh and update methods act only on fragments already created, and
 * reloadFragments resets the cache after the list changes.
 */
package com.galvafen.live.weather.forecast.apps.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;

import com.galvafen.live.weather.forecast.apps.fragments.WeatherHomeFragment;
import com.galvafen.live.weather.forecast.apps.models.Location.Address;

import java.util.ArrayList;

public class LocationPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<Address> addresses = new ArrayList<>();
    private boolean loopEnabled = true;

    /**
     * Keys are page positions; a value stays null until getItem creates that page's fragment.
     */
    SparseArray<Fragment> fragments = new SparseArray<>();

    public LocationPagerAdapter(FragmentManager fm, ArrayList<Address> addresses) {
        super(fm);
        this.addresses = addresses;
        // A null list is treated as empty, which gives zero pages.
        if ( this.addresses == null ) {
            this.addresses = new ArrayList<>();
        }
        initFragments();
    }

    /**
     * Fills keys 0..count-1 with null so fragments.size() equals the page count. setRateHidden
     * relies on this when it walks keys by index.
     */
    private void initFragments() {
        fragments.clear();
        int addressCount = addresses.size();
        // More than one address adds the two wrap pages, so 3 addresses give 5 slots (keys 0 to
        // 4).
        if ( addressCount > 1 ) {
            addressCount = addressCount + 2;
        }

        for ( int i = 0; i < addressCount; i ++ ) {
            fragments.put(i,null);
        }
    }

    @Override
    public Fragment getItem(int position) {
        int realPosition = getRealPosition(position);
        if( fragments.get(position) == null ) {
            // The fragment is created once per page key and reused afterward; its flag argument is
            // false only for page 1.
            fragments.put(position, WeatherHomeFragment.newInstance(addresses.get(realPosition), (position != 1)));
        }
        return fragments.get(position);
    }

    /**
     * Maps a page to an address index. With 3 addresses, page 0 maps to 2, pages 1 to 3 map to 0
     * to 2, and page 4 maps to 0. With a single address, page 0 maps to 0 through the first
     * branch.
     */
    public int getRealPosition(int position) {
        int realPosition = 0;
        int addressCount = addresses.size();
        if ( position == 0 ) {
            //left
            realPosition = addressCount - 1;
        } else if ( position == addressCount + 1 ) {
            //right
            realPosition = 0;
        } else {
            realPosition =  position - 1;
        }
        return realPosition;
    }

    @Override
    public int getCount() {
        // One address gives a single page with no wrap copies, and an empty list gives no pages.
        int addressCount = addresses.size();
        if ( addressCount > 1 ) {
            addressCount = addressCount + 2;
        }
        return addressCount;
    }

    public void refreshPage( int position ) {
        int addressCount = addresses.size();
        // with more than one address, the first and last pages are wrap-around copies
        boolean isNormal = addressCount == 1 || position != 0 && position != addressCount + 1;

        // Only created fragments on normal pages get updateAdLayout; wrap copies are skipped.
        if ( fragments.get(position) != null && isNormal ) {
            WeatherHomeFragment fragment = (WeatherHomeFragment) fragments.get(position);
            fragment.updateAdLayout();
        }
    }

    public void setRateHidden(boolean hidden){
        if (fragments != null) {
            for (int i = 0; i < fragments.size(); i++) {
                WeatherHomeFragment fragment = (WeatherHomeFragment) fragments.get(i);
                if ( fragment != null ) {
                    fragment.setRateHidden(hidden);
                }
            }
        }
    }

    public void refreshFragment( int position ) {
        int realPosition = 0;
        int addressCount = addresses.size();
        // A single address has no wrap copies: its only page 0 is a normal page.
        boolean isNormal = addressCount == 1;
        // With one address, position 0 takes this branch with realPosition 0, and isNormal stays
        // true from the line above.
        if ( position == 0 ) {
            //left
            realPosition = addressCount - 1;
        } else if ( position == addressCount + 1 ) {
            //right
            realPosition = 0;
        } else {
            isNormal = true;
            realPosition =  position - 1;
        }

        if ( fragments.get(position) != null && isNormal ) {
            WeatherHomeFragment fragment = (WeatherHomeFragment) fragments.get(position);
            // The second argument is true only when the page shows the first address.
            fragment.bindAddress(addresses.get(realPosition), realPosition == 0);
            fragment.updateAdLayout();
        }
    }

    /**
     * Unlike refreshFragment, this also rebinds the wrap copies and does not call updateAdLayout.
     */
    public void updateFragment( int position ) {
        int realPosition = 0;
        int addressCount = addresses.size();
        if ( position == 0 ) {
            //left
            realPosition = addressCount - 1;
        } else if ( position == addressCount + 1 ) {
            //right
            realPosition = 0;
        } else {
            realPosition =  position - 1;
        }

        if ( fragments.get(position) != null ) {
            WeatherHomeFragment fragment = (WeatherHomeFragment) fragments.get(position);
            fragment.bindAddress(addresses.get(realPosition), realPosition == 0);
        }
    }

    /**
     * After the address list was rebuilt: drops the cached pages, so that every page is made
     * again for the address now at its position.
     */
    public void reloadFragments() {
        initFragments();
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages are not kept across notifyDataSetChanged: the pager asks getItem again.
        return POSITION_NONE;
    }

    public int getAddressCount() {
        return (addresses == null) ? 0 : addresses.size();
    }
}

/*
 * Supplies one banner fragment per image byte array to a pager, with the same indicator icon for
 * every page; with a null or empty list it still reports one page, whose fragment is created from
 * null data.
 */
package com.belnerix.morneau;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.belnerix.morneau.activity.BannerImageFragement;
import com.belnerix.morneau.myeapallianz.R;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.List;

public class BannerFragmentAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter {

    private List<byte[]> bannerImages;

    public BannerFragmentAdapter(FragmentManager fm, List<byte[]> banerImages) {
        super(fm);
        this.bannerImages = banerImages;
    }


    @Override
    public int getIconResId(int index) {
        return R.drawable.banner_page_indicator;

    }

    @Override
    public Fragment getItem(int position) {

        byte[] data = null;
        // The list is indexed only when it has entries; the lone page of an empty list gets null.
        if(bannerImages != null && bannerImages.size() != 0) {
            data = bannerImages.get(position);
        }
        return BannerImageFragement.newInstance(data);
    }

    @Override
    public int getCount() {
        if (bannerImages == null || bannerImages.size() == 0) {
            return 1;
        }
        return bannerImages.size();
    }
}

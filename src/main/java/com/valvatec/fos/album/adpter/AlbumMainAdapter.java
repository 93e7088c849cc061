/*
 * Serves a caller-supplied list of fragments to a ViewPager as pages, in list order. Until setData
 * is called the pager has no pages, and the adapter itself never changes the list.
 */
package com.valvatec.fos.album.adpter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class AlbumMainAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> fragments;

    public AlbumMainAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setData(ArrayList<Fragment> fragments) {
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so the pager asks for no items before data is set.
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments == null ? null : fragments.get(position);
    }

}

/*
 * Serves pages from a fragment list set after construction, and tab titles from an optional
 * parallel list matched by position.
 */
package com.fenrebex.timestory.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/** Pages from a fragment list, with an optional title list for the tabs. */
public class NewFragmentPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> list;
    private List<String> title;

    public NewFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setList(List<Fragment> list) {
        this.list = list;
    }

    public void setTitle(List<String> title) {
        this.title = title;
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so the adapter can be attached before setList is
        // called.
        return list == null ? 0 : list.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Without titles every tab gets null. With titles, the title list must be at least as long
        // as the fragment list.
        return title == null ? null : title.get(position);
    }
}

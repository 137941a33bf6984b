/*
 * Supplies the three pages of the new complaint pager and their titles from TITLES. Each page is
 * built for the oil company id that HomeActivity stored in Prefrence.
 */
package com.selteza.swachhbharat.Adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.selteza.swachhbharat.Fragment.DocKeyFragment;
import com.selteza.swachhbharat.Fragment.GpsFragment;
import com.selteza.swachhbharat.Fragment.NoDetailFragment;
import com.selteza.swachhbharat.R;
import com.selteza.swachhbharat.Utility.Prefrence;

/**
 * The three search pages of the new complaint screen, in the order of its radio buttons.
 */
public class NewComplaintPagerAdapter extends FragmentPagerAdapter {

    /**
     * Page titles by position; the length of this array sets the page count.
     */
    private static final int[] TITLES = {R.string.search_by_gps, R.string.doc_key_dealer_key, R.string.dont_have_details};
    private final Context context;

    public NewComplaintPagerAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // Read each time a page is created, so a page built later picks up whatever id is stored
        // at that moment.
        int oilCompanyId = Prefrence.getOilCompanyId(context);
        switch (position) {
            case 0:
                return GpsFragment.newInstance(oilCompanyId);
            case 1:
                return DocKeyFragment.newInstance(oilCompanyId);
            // Position 2, and any other value, lands here and gives NoDetailFragment.
            default:
                return NoDetailFragment.newInstance(oilCompanyId);
        }
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // position must be 0 to 2; any other index throws ArrayIndexOutOfBoundsException.
        return context.getString(TITLES[position]);
    }
}

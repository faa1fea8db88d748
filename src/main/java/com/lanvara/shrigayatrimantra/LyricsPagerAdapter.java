/*
 * Supplies the five pages of a ViewPager with their fragments and tab titles, by position.
 */
package com.lanvara.shrigayatrimantra;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class LyricsPagerAdapter extends FragmentPagerAdapter {

    /**
     * Must match the length of titles and the cases in getItem.
     */
    final int pageCount = 5;
    private final String[] titles = {"English Lyrics", "Hindi Lyrics", "Home", "Repeat Mantra", "Image Switching"};

    public LyricsPagerAdapter(FragmentManager fragmentManager){
        super(fragmentManager);
    }

    @Override
    public int getCount(){
        return pageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {return titles[position];}

    @Override
    public Fragment getItem(int position) {
        // Each call builds a new fragment; FragmentPagerAdapter calls this only when the manager
        // holds no fragment for the position.
        switch(position){
            case 0:
                return new SecondaryLyricsPanel();
            case 1:
                return new PrimaryLyricsPanel();
            case 2:
                return new ChantFragment();
            case 3:
                return new RepeatMantraFragment(); // Repeat count selector or control.
            case 4:
                return new ImageSwitchFragment(); // Switch between background wallpapers.
        }
        return null;
    }

}

package com.gallador.ztp2p.view;

import android.content.Context;
import android.support.v4.view.ViewPager;

/**
 * The pager of the older home banner. HomeFragment only creates it; Kanner shows the banner.
 */
public class RollViewPager extends ViewPager {

    public RollViewPager(Context context) {
        super(context);
    }
}

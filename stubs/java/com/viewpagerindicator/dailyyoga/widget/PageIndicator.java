/*
 * Stand-in for the "viewpagerindicator" fork (package com.viewpagerindicator.dailyyoga.widget),
 * which is not served by any repository. Only what bean/Playcard calls.
 */
package com.viewpagerindicator.dailyyoga.widget;

import android.support.v4.view.ViewPager;

/** A view that shows which page of a ViewPager is current. */
public interface PageIndicator {

    /** Binds the indicator to the pager and moves both to initialPosition. */
    void setViewPager(ViewPager view, int initialPosition);
}

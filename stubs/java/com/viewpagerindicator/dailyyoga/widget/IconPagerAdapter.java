/*
 * Stand-in for the "viewpagerindicator" fork (package com.viewpagerindicator.dailyyoga.widget),
 * which is not served by any repository. Implemented by view/FakeCirculatePagerAdapter.
 */
package com.viewpagerindicator.dailyyoga.widget;

/** A pager adapter that names an icon per page and knows its real page count (pages may repeat). */
public interface IconPagerAdapter {

    int getIconResId(int index);

    int getRealCount();
}

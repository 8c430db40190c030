// Stand-in for com.viewpagerindicator.IconPagerAdapter (ViewPagerIndicator, not served): a pager
// adapter that gives IconPageIndicator one icon per page.
package com.viewpagerindicator;

public interface IconPagerAdapter {
	int getIconResId(int index);

	int getCount();
}

/*
 * A ViewPager with one extra public field, activeView, that other code sets and clears. Both
 * constructors pass straight through, and the second is the one layout inflation uses.
 */
package com.mivorio.dev663231.app656997;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The photo viewers' pager. The viewers clear activeView when a page is selected.
 */
public class PhotoViewPager extends ViewPager {

	public View activeView;

	public PhotoViewPager(Context context) {
		super(context);
	}

	public PhotoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

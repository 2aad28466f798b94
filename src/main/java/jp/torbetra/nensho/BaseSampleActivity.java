/*
 * Abstract FragmentActivity base that gives subclasses a shared page indicator, gallery preview
 * adapter and ViewPager.
 */
package jp.torbetra.nensho;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.viewpagerindicator.PageIndicator;

abstract public class BaseSampleActivity extends FragmentActivity{
	PageIndicator mIndicator;
	GallaryPreviewFragmentAdapter mAdapter;
	ViewPager mPager;
}

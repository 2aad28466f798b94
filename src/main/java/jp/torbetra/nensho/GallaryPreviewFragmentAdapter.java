package jp.torbetra.nensho;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * The gallery pager's pages: one GallaryPreviewFragment per entry of GallaryActivity.image_arr.
 * The State variant keeps only the pages near the current one, as the list repeats 100 times.
 */
public class GallaryPreviewFragmentAdapter extends FragmentStatePagerAdapter {

	public GallaryPreviewFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return GallaryPreviewFragment.newInstance(position);
	}

	@Override
	public int getCount() {
		return GallaryActivity.image_arr.size();
	}
}

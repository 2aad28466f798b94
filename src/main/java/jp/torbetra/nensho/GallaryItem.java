package jp.torbetra.nensho;

import android.view.View;

/**
 * One row of three cells for GallaryAdapter and StampAdapter. thumb holds the cells' image names
 * (null = empty cell); both arrays are written by index, so they come with their three slots.
 */
public class GallaryItem {
	public View.OnClickListener listener;
	public String[] thumb = new String[3];
	public int[] no = new int[3];
}

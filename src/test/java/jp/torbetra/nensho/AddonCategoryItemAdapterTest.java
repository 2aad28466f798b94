/*
 * Checks that the add-on category adapter fills a row's title and key mark from a CategoryItem,
 * both in a fresh row and in a recycled one.
 */
package jp.torbetra.nensho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AddonCategoryItemAdapterTest {
	/**
	 * Builds an item by setting its public fields directly. Rows 0 and 1 below set opposite flags,
	 * so their rows must show opposite results.
	 */
	static CategoryItem item(String title, boolean key_img, boolean enable_next) {
		CategoryItem item = new CategoryItem();
		item.title = title;
		item.key_img = key_img;
		item.enable_next = enable_next;
		return item;
	}

	@Test
	public void rows_show_the_title_or_question_marks_and_the_key_when_it_opens_more() {
		List<CategoryItem> list = new ArrayList<CategoryItem>();
		list.add(item("追加キャラクター", false, true));
		list.add(item("追加コスチューム", true, false));
		ListView parent = new ListView(RuntimeEnvironment.getApplication());
		AddonCategoryItemAdapter adapter = new AddonCategoryItemAdapter(parent.getContext(), 0, list);

		View row = adapter.getView(0, null, parent);
		assertEquals("追加キャラクター", ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.episode_key).getVisibility());

		// a recycled row is filled again
		assertSame(row, adapter.getView(1, row, parent));
		// The first row is passed back as convertView and must be returned as the same view with
		// every field overwritten. The title becomes question marks and the key is hidden, so
		// nothing from row 0 is left.
		assertEquals("????", ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertEquals(View.INVISIBLE, row.findViewById(R.id.episode_key).getVisibility());
	}
}

package jp.torbetra.nensho;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Fills each list row from a CategoryItem, reusing the row view the list hands back and inflating
 * addon_category_item only when none is given. A locked item (key_img true) shows "????" instead
 * of its title. enable_next decides whether the key icon is visible, and both branches set the
 * same gravity and icon.
 */
public class AddonCategoryItemAdapter extends ArrayAdapter<CategoryItem> {
	private LayoutInflater inflater;
	private Context g_context;

	/**
	 * AddonCategoryItemAdapterクラスのコンストラクタ
	 * 
	 * @param context
	 * @param rid
	 * @param list
	 */
	public AddonCategoryItemAdapter(Context context, int rid, List<CategoryItem> list) {
		super(context, rid, list);
		g_context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		if (view == null) {
			view = inflater.inflate(R.layout.addon_category_item, null);
		}
		CategoryItem item = getItem(position);
		if (item != null) {

			// タイトルの設定
			TextView titleName = (TextView) view.findViewById(R.id.title);
			titleName.setTypeface(A_PointSystem.get_language_font(g_context));

			ImageView key_view = (ImageView) view.findViewById(R.id.episode_key);

			if (!item.key_img)
			{
				titleName.setText(item.title);
				titleName.setGravity(Gravity.LEFT);
				key_view.setImageResource(R.drawable.s_014);
			}
			else {
				titleName.setText("????");
				titleName.setGravity(Gravity.LEFT);
				key_view.setImageResource(R.drawable.s_014);
			}
			// Visibility is set in both cases, like the text, so a recycled row never keeps the
			// icon state of the item it showed before.
			if (!item.enable_next)
				key_view.setVisibility(View.INVISIBLE);
			else
				key_view.setVisibility(View.VISIBLE);
		}

		return view;
	}

}

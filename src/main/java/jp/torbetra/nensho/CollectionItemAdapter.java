/*
 * Binds each CollectionItem to a reused or newly inflated collection_item row. Locked items show
 * "？？？？" and hide the new marker and the toggle. The toggle carries voice_total_num as its tag for
 * toggle_push. It is also hidden for rows whose voice_num is 0 unless the type starts with "sp_".
 */
package jp.torbetra.nensho;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.List;

public class CollectionItemAdapter extends ArrayAdapter<CollectionItem> {

	private LayoutInflater inflater;

	private Context g_context;

	public  CollectionItemAdapter(Context context, int id, List<CollectionItem> items) {

		super(context, id, items);

		g_context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		if (view == null) {
			view = inflater.inflate(R.layout.collection_item, null);
		}

		CollectionItem item = getItem(position);

		if (item != null) {

			TextView titleName = (TextView) view.findViewById(R.id.title);
			ImageView new_view = (ImageView) view.findViewById(R.id.collection_new);
			// The font is set before the null check, so a row layout without a title view would
			// throw here.
			titleName.setTypeface(A_PointSystem.get_language_font(g_context));
			if (titleName != null) {
				
				if(item.enabled){
				
				titleName.setText(item.title);
				if(item.new_img){
					new_view.setVisibility(View.VISIBLE);
				}else{
					new_view.setVisibility(View.INVISIBLE);
				}
				}
				else {
					titleName.setText("？？？？");
					new_view.setVisibility(View.INVISIBLE);
				}
				
			}

			ToggleButton on_off = (ToggleButton) view.findViewById(R.id.on_off);
			on_off.setChecked(item.on_off);
			// Rows are recycled, so tag, checked state, listener and visibility are all reset on
			// every bind.
			on_off.setTag(""+item.voice_total_num);
			if( (item.voice_num == 0  && !item.type.startsWith("sp_")) || !item.enabled){
				on_off.setVisibility(View.INVISIBLE);
				on_off.setOnClickListener(null);
			}else {
				on_off.setOnClickListener(item.listener);
				on_off.setVisibility(View.VISIBLE);
			}
		}

		return view;
	}
}

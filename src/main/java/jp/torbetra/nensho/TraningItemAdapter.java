/*
 * Renders EpisodeItem rows in the shop_item layout with a title, an icon found by drawable name, a
 * description and a purchase button. Recycled row views are reused. The button is hidden for
 * purchased items; for locked items its look depends on addon_type, and it carries the item's
 * purchase code and listener.
 */
package jp.torbetra.nensho;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class TraningItemAdapter extends ArrayAdapter<EpisodeItem> {
	private LayoutInflater inflater;
	private Context g_context=null;
	
	public TraningItemAdapter(Context context, int id,
			  List<EpisodeItem> items) {
			    super(context, id, items);
			    g_context=context;
			    inflater = (LayoutInflater) context.getSystemService(
			      Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// A row is inflated only when no recycled view is offered, and with a null parent.
			view = inflater.inflate(R.layout.shop_item, null);

		}
		EpisodeItem item = getItem(position);

		if (item != null) {
			TextView title_name = (TextView) view.findViewById(R.id.title);
			title_name.setText(item.title);
			
			ImageView icon=(ImageView) view.findViewById(R.id.icon);
			icon.setImageResource(getContext().getResources().getIdentifier(item.icon_name, "drawable", getContext().getPackageName()));
			
			ImageView locked=(ImageView) view.findViewById(R.id.locked);
			// A recycled view may still show the previous row's lock icon or disabled button, so
			// both are reset before the item's state is applied.
			locked.setVisibility(View.GONE);
			
			TextView description = (TextView) view.findViewById(R.id.description);
			description.setText(item.episode);
			Button purchase=(Button)view.findViewById(R.id.purchase_button);
			purchase.setEnabled(true);

			if(item.purchased){

					// Purchased rows hide the button and drop its listener, so a recycled view
					// cannot fire a stale purchase.
					purchase.setVisibility(Button.INVISIBLE);
					purchase.setOnClickListener(null);
			}else{
					purchase.setTextColor(Color.WHITE);
					purchase.setVisibility(Button.VISIBLE);
					switch(item.addon_type){
						case 0:
							// Type 0 shows the lock icon in place of the button.
							purchase.setVisibility(Button.INVISIBLE);
							locked.setVisibility(View.VISIBLE);
							break;
						case 1:
							purchase.setText("");
							break;
						case 2:
							//レビューのお願い
			        		purchase.setText(R.string.traning_purchase_review);
							break;	
						case 3:
							purchase.setText(R.string.traning_purchase_follow);
							break;
						case 4:
							purchase.setText(R.string.traning_purchase_colabo);
							break;
						case 5:
							purchase.setText(R.string.traning_purchase_colabo);
							break;
						// Types 1000 and 1100 show locked text in black on a disabled button.
						case 1000:
							purchase.setText(R.string.traning_purchase_locked);
							purchase.setTextColor(Color.BLACK);
							purchase.setEnabled(false);
							break;
						case 1100:
							purchase.setText(R.string.traning_purchase_locked);
							purchase.setTextColor(Color.BLACK);
							purchase.setEnabled(false);
							break;
					}

	        		// purchase_listener reads this tag to look up the addon_type. The listener is
	        		// attached even when the button is hidden or disabled.
	        		purchase.setTag(item.purchase_code);
					purchase.setOnClickListener(item.listener);
			}
		}

		return view;
	}
}

/*
 * Binds EpisodeItem rows to the shop category list, so that each row shows the item's title and
 * shows its arrow image only when next is true.
 */
package jp.torbetra.nensho;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class ShopCategoryItemAdapter extends ArrayAdapter<EpisodeItem> 
{
	private LayoutInflater inflater;
	
    public ShopCategoryItemAdapter(Context context, int rid, List<EpisodeItem> list) 
    {
        super(context, rid, list);
        //レイアウトのInflate
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        
        // Reuses the recycled row when one is given and inflates the shop_category_item layout
        // only when none is.
        if (view == null) {
            // レイアウトXMLを読み込む
            view = inflater.inflate(R.layout.shop_category_item, null);
        }

        EpisodeItem item = getItem(position);

        if (item != null) {
			TextView title_name = (TextView) view.findViewById(R.id.title);
			if (title_name != null) {
				title_name.setText(item.title);
			}
			ImageView purchase_arrow = (ImageView) view.findViewById(R.id.purchase_arrow);
			if (item.next) {
				purchase_arrow.setVisibility(View.VISIBLE);
			}else{
				// INVISIBLE rather than GONE keeps the arrow's space in the row layout.
				purchase_arrow.setVisibility(View.INVISIBLE);
			}
        }

        return view;
    }
}

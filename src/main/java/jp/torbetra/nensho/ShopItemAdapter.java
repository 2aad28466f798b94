/*
 * Builds each shop row from an EpisodeItem: the title, a drawable icon looked up by name, and a
 * description with #n turned into line breaks. It then shows either a button or an arrow, chosen
 * from the purchased and next flags. Row views are recycled, so each branch sets the button's
 * visibility, text, enabled state and listener afresh.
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

public class ShopItemAdapter extends ArrayAdapter<EpisodeItem> {
    private LayoutInflater inflater;
    private Context g_context;

    public ShopItemAdapter(Context context, int rid, List<EpisodeItem> list) {
        super(context, rid, list);
        g_context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // Reuses convertView when the list passes one in, and inflates a new row only otherwise.
        if (view == null) {
            view = inflater.inflate(R.layout.shop_item, null);
        }

        // リストビューの表示一要素を取得
        EpisodeItem item = getItem(position);

        if (item != null) {
            TextView title_name = (TextView) view.findViewById(R.id.title);
            title_name.setText(item.title);

            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            // getIdentifier returns 0 when no drawable has that name.
            icon.setImageResource(getContext().getResources().getIdentifier(item.icon_name, "drawable", getContext().getPackageName()));

            TextView description = (TextView) view.findViewById(R.id.description);
            String episode = item.episode.replace("#n", "\n");
            description.setText(episode); // ここで解説を埋め込んでいる

            Button purchase = (Button) view.findViewById(R.id.purchase_button);
            ImageView next_arrow = (ImageView) view.findViewById(R.id.purchase_arrow);
            // Reset on every call, because a recycled row may still be showing the arrow.
            next_arrow.setVisibility(View.INVISIBLE);
            // 購入済み
            if (item.purchased) {
                // Owned drill-down rows show only the arrow; owned final rows show a disabled,
                // black "purchased" label.
                if (item.next) {
                    purchase.setVisibility(View.INVISIBLE);
                    purchase.setOnClickListener(null);
                    next_arrow.setVisibility(View.VISIBLE);
                } else {
                    purchase.setTextColor(Color.BLACK);
                    purchase.setVisibility(View.VISIBLE);
                    purchase.setText(R.string.purchased);
                    purchase.setEnabled(false);
                    purchase.setOnClickListener(null);
                }
            } else {
                purchase.setVisibility(View.VISIBLE);
                purchase.setTextColor(Color.WHITE);
                purchase.setText(item.price);
                purchase.setEnabled(true);
                // The tag carries the row to item.listener, which reads it back with getTag.
                purchase.setTag(item);
                purchase.setOnClickListener(item.listener);
            }
        }
        return view;
    }
}

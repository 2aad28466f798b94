/*
 * Binds each GallaryItem row to the three ImageViews of gallary_item and tags each one with its
 * flat grid index, row*3+column, so GallaryActivity can map a tap back to its arrays. Thumbnails
 * load from assets through Picasso with rounded corners. Empty slots are cleared but sized the
 * same, so every cell stays a square one third of the screen wide.
 */
package jp.torbetra.nensho;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.immersion.content.Log;
import com.squareup.picasso.Picasso;

import java.util.List;

public class GallaryAdapter extends ArrayAdapter<GallaryItem> {
    // レイアウトインフレータ
    private LayoutInflater inflater;
    /**
     * Holds the last position bound and is read only inside getView.
     */
    private int g_position = 0;// リストポジション番号を取得
    public GallaryAdapter(Context context, int resourceId, List<GallaryItem> objects) {
        super(context, resourceId, objects);
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        // Recycled row views are reused; only a null convertView causes a new inflation.
        if (view == null) {
            // 受け取ったビューがnullなら新しくレイアウトを作る
            view = inflater.inflate(R.layout.gallary_item, null);
        }
        g_position = position;// ポジションを取得
        GallaryItem item = this.getItem(position);

        if (item != null) {
            ImageView image0 = (ImageView) view.findViewById(R.id.image0);
            // Example: row 2 gets the tags 6, 7 and 8.
            image0.setTag(g_position * 3);
            parameter(image0, item.thumb[0], item.listener);
            ImageView image1 = (ImageView) view.findViewById(R.id.image1);
            image1.setTag((g_position * 3) + 1);
            parameter(image1, item.thumb[1], item.listener);
            ImageView image2 = (ImageView) view.findViewById(R.id.image2);
            image2.setTag((g_position * 3) + 2);
            parameter(image2, item.thumb[2], item.listener);


        }
        return view;
    }

    private ImageView parameter(ImageView image, String filename, OnClickListener listener) {
        Log.v("Comment", "filename:" + filename);
        if (filename != null) {
            Picasso.with(getContext())
                    .load("file:///android_asset/" + filename)
                    .transform(new RoundedTransformation(15, 0))

                    .placeholder(R.drawable.progress_animation)
                    .into(image);
            image.setOnClickListener(listener);
        } else {
            // A recycled view may still hold the previous row's listener, so it is cleared
            // explicitly; tag 999999 marks the slot as empty.
            image.setOnClickListener(null);
            image.setOnLongClickListener(null);
            image.setTag(999999);
            image.setImageResource(R.drawable.trans);
        }

        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) image.getLayoutParams();
        // Sets a square cell of one third of TitleActivity.g_disp_w; for example, 1080 gives 360
        // by 360.
        p.width = (int) TitleActivity.g_disp_w / 3;
        p.height = (int) TitleActivity.g_disp_w / 3;
        image.setLayoutParams(p);

        return image;
    }
}

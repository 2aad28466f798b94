/*
 * Shows stamp thumbnails three to a row, with one GallaryItem per row. getView tags each image
 * with a flat index, the row times three plus the column. parameter loads each file from one of
 * three base addresses picked at random, dims stamps not marked in stored data, and blanks empty
 * slots. It also sizes every image to a third of the display width.
 */
package jp.torbetra.nensho;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Random;

public class StampAdapter extends ArrayAdapter<GallaryItem> {

    private LayoutInflater inflater;
    /**
     * Holds only the position from the latest getView call, which uses it right away for the tags.
     */
    private int g_position = 0;
    /**
     * Base addresses that the thumbnail file name is appended to.
     */
    private String[] urls = {
            "https://stamps.example/app/stamp01/",
            "https://203.0.113.10/test_patcher/nensho_1/stamp01/",
            "https://203.0.113.11/nensho_1/stamp01/",
    };
    public StampAdapter(Context context, int rid, List<GallaryItem> list) {
        super(context, rid, list);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.gallary_item, null);
        }
        g_position = position;
        GallaryItem item = getItem(position);
        if (item != null) {
            ImageView ImageView0 = (ImageView) view.findViewById(R.id.image0);
            // Flat index of the stamp; for example, row 4 gives 12, 13 and 14 for its three
            // images, so anything reading the tag gets a distinct number for each image.
            ImageView0.setTag(g_position * 3);
            parameter(ImageView0, item.thumb[0], item.listener);

            ImageView ImageView1 = (ImageView) view.findViewById(R.id.image1);
            ImageView1.setTag(g_position * 3 + 1);
            parameter(ImageView1, item.thumb[1], item.listener);

            ImageView ImageView2 = (ImageView) view.findViewById(R.id.image2);
            ImageView2.setTag(g_position * 3 + 2);
            parameter(ImageView2, item.thumb[2], item.listener);

        } else {
            // With no item, all three images are cleared so that a recycled row shows nothing from
            // its old contents.
            ImageView ImageView0 = (ImageView) view.findViewById(R.id.image0);
            ImageView ImageView1 = (ImageView) view.findViewById(R.id.image1);
            ImageView ImageView2 = (ImageView) view.findViewById(R.id.image2);
            ImageView0.setImageDrawable(null);
            ImageView1.setImageDrawable(null);
            ImageView2.setImageDrawable(null);
        }

        return view;
    }

    /**
     * Sets up one image: a non-null file name loads it and attaches the listener, while a null one
     * hides it with tag 999999 and no listeners. Both cases then resize the image.
     */
    private ImageView parameter(ImageView image, String filename, View.OnClickListener listener) {
        if (filename != null) {
            // 取得先のサーバーをランダムに振り分ける
            Random rnd = new Random();
            // nextInt(3) gives 0, 1 or 2, which map to the second, third and first address, so
            // each address is chosen about a third of the time.
            int num = rnd.nextInt(3);
            String url = urls[0];
            if (num == 0) {
                url = urls[1];
            } else if (num == 1) {
                url = urls[2];
            }
            // -Dnensho.stamp.url=<base>stamp01/ stands for the three servers (tests: stubs/localserver)
            url = System.getProperty("nensho.stamp.url", url);
            Picasso.with(getContext())
                    .load(url + filename)
                    .transform(new RoundedTransformation(15, 0))
                    .placeholder(R.drawable.progress_animation)
                    .into(image);

            image.setOnClickListener(listener);
            // Full opacity when the boolean stored under the file name is true, and half opacity
            // otherwise, including when nothing is stored.
            if (A_Data.loadBooleanData(getContext(), filename, false)) {
                image.setAlpha(1.0f);
            } else {
                image.setAlpha(0.5f);
            }
        } else {
            image.setAlpha(0f);
            image.setOnClickListener(null);
            image.setOnLongClickListener(null);
            image.setTag(999999);
            image.setImageResource(R.drawable.trans);
            image.setBackgroundResource(R.drawable.trans);
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) image.getLayoutParams();
        // Both sides are a third of the display width; for example, a width of 1080 gives 360. The
        // image's layout params must be RelativeLayout params for this cast.
        params.width = (int) (TitleActivity.g_disp_w / 3);
        params.height = (int) (TitleActivity.g_disp_w / 3);
        image.setLayoutParams(params);

        return image;
    }
}

/*
 * Builds one full-screen viewer page, showing the asset image at index mContent of
 * GallaryActivity.image_arr scaled to cover the screen and centre-cropped on a white background.
 * newInstance sets the index directly on the field. The image comes from ImageCache when present
 * and is otherwise decoded from assets and stored, and the cache is emptied once the page is
 * built.
 */
package jp.torbetra.nensho;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;

public final class GallaryPreviewFragment extends Fragment {
	private Bitmap bmp = null;
	private ImageView img = null;
	private int mContent = 0;


	public static GallaryPreviewFragment newInstance(int no) {
		final GallaryPreviewFragment fragment = new GallaryPreviewFragment();
		fragment.mContent = no;
		return fragment;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


		// assetフォルダから画像ファイルをドローアブル

		img = new ImageView(getActivity());
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);

		final int camera_width = (int)TitleActivity.g_disp_w;
		final int camera_height = (int)TitleActivity.g_disp_h;

		// Looks the path up in the cache first; on a miss it decodes the image from assets and
		// caches it.
		bmp = ImageCache.getImage(GallaryActivity.image_arr.get(mContent));
		if(bmp==null){
			try {
				InputStream is = getActivity().getResources().getAssets().open(GallaryActivity.image_arr.get(mContent));
				bmp = BitmapFactory.decodeStream(is);
				is.close();
				ImageCache.setImage(GallaryActivity.image_arr.get(mContent),bmp);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		float width = bmp.getWidth();
		float height = bmp.getHeight();
		float x_per = camera_width / width;
		float y_per = camera_height / height;
		// The larger factor makes the image cover the whole screen. Example: a 1080x1920 screen
		// and an 800x600 image give factors of 1.35 and 3.2, so the image becomes 2560x1920 and
		// CENTER_CROP trims the sides.
		float per = x_per > y_per ? x_per : y_per;
		width = width * per;
		height= height * per;

		// The false flag turns off bitmap filtering while scaling.
		bmp = Bitmap.createScaledBitmap(bmp, (int)width, (int)height, false);
		img.setImageBitmap(bmp);

		RelativeLayout r_l = new RelativeLayout(getActivity());
		LinearLayout.LayoutParams r_lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT
		);
		r_l.setLayoutParams(r_lp);
		r_l.setGravity(Gravity.CENTER);
		r_l.setBackgroundColor(Color.WHITE);
		r_l.addView(img);

		// Emptied after every page, so the cache does not keep decoded bitmaps from one page to
		// the next.
		ImageCache.removeAllImage();
		return r_l;
	}

	public ImageView getImageView() {
		return img;
	}
}

/*
 * Full-screen viewer laid over the gallery: a ViewPager with GallaryPreviewFragmentAdapter pages
 * that opens at GallaryActivity.selected_no and writes the current page back to it as the user
 * swipes. A short tap on the pager shows or hides the header bar, and the return button pops this
 * fragment off the activity's back stack. Pager setup runs on every onResume and needs my_view,
 * which onCreateView sets first.
 */
package jp.torbetra.nensho;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class GallaryPageFragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnTouchListener {

    private View my_view = null;
    /**
     * Raw X position of the last ACTION_DOWN, compared against the ACTION_UP position to tell a
     * tap from a swipe.
     */
    private float x = 0;
    /**
     * Adapter that returns a preview fragment for each page.
     */
    GallaryPreviewFragmentAdapter mAdapter;
    ViewPager mPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        my_view = inflater.inflate(R.layout.gallary_preview_layout, container, false);


        return my_view;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public void onResume() {
        super.onResume();
        MyLog.show(this, "onRsume");

        // Runs on every resume, so the pager and its adapter are created again each time.
        view_did_load();

    }

    public void onPause() {
        super.onPause();
    }

    public void onStop() {
        super.onStop();
    }

    /*****************************************************************************
     * 初期処理
     *****************************************************************************/
    private void view_did_load() {
        TextView tv = (TextView) my_view.findViewById(R.id.menu_bar_title);
        tv.setText(R.string.gallary_title);

        Button will_btn = (Button) my_view.findViewById(R.id.HomeReturn);
        will_btn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // ホームに戻るボタン押下処理(最初の遷移画面に戻る)
                finish_fragment();
            }
        });

        pager_set();

    }


    private void finish_fragment() {
        // GallaryActivity がバックスタック付きで重ねたので、その FragmentManager で戻す
        getFragmentManager().popBackStack();
    }

    /*****************************************************************************
     * 初期処理
     *****************************************************************************/
    private void pager_set() {
        // Uses the child fragment manager, so the pages belong to this fragment and go away with
        // it.
        mAdapter = new GallaryPreviewFragmentAdapter(getChildFragmentManager());
        if (mAdapter != null) {
            mPager = (ViewPager) my_view.findViewById(R.id.pager);

            //public void setOffscreenPageLimit(int limit) 隣接ページを保持する数(両サイド数)
            //これにより読み込む際に読み込み待ちが無くなる
            mPager.setOffscreenPageLimit(1);
            // The adapter is set before setCurrentItem, because the index refers to the adapter's
            // pages; selected_no points into the middle copy of image_arr.
            mPager.setAdapter(mAdapter);
            mPager.setCurrentItem(GallaryActivity.selected_no);

            // The listener is attached after the initial jump, so only later page changes update
            // selected_no.
            mPager.setOnPageChangeListener(this);
        }
        mPager.setOnTouchListener(this);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        MyLog.show(this, "position" + position);
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the shared position current, so a later pager_set on resume reopens the page last
        // shown.
        GallaryActivity.selected_no = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        float x_now = event.getRawX();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x = x_now;
                break;
            case MotionEvent.ACTION_UP:
                // Movement under 100 pixels counts as a tap. Example: down at 400 and up at 460
                // toggles the header, while a 300-pixel swipe does not.
                if (Math.abs(x - x_now) < 100) {
                    View v2 = my_view.findViewById(R.id.header);

                    if (v2.getVisibility() == View.INVISIBLE) {
                        v2.setVisibility(View.VISIBLE);
                    } else {
                        v2.setVisibility(View.INVISIBLE);
                    }
                }
                break;
        }
        // Returns false so the ViewPager still receives the event and handles the swipe.
        return false;
    }
}

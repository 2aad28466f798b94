/*
 * Entry screen of the shop. It titles the bar, wires the return button to pop the back stack, and
 * wires two category image buttons. Each button's view tag is parsed as an integer: tag 0 opens a
 * ShopCategoryFragment with g_shop_purchase set to true, and any other tag opens it with false.
 * The new fragment is added over the activity's content view and pushed onto the back stack, so
 * popping the back stack returns to this screen.
 */
package jp.torbetra.nensho;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

public class ShopSelectFragment extends Fragment {
    private View my_view;
    private A_DialogAlert g_dialog;
    public int g_select_cateogry = 0; // アドオン・カテゴリ
    private TitleActivity context = null;

    // ライフサイクルメソッド ////////////////////////////////////////////////////////////////////////////
    // [Lifecycle] onCreateView
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The host activity must be a TitleActivity for this cast.
        context = (TitleActivity) getActivity();

        my_view = inflater.inflate(R.layout.shop_select_layout, container, false);

        return my_view;
    }

    // [Lifecycle] onResume
    @Override
    public void onResume() {
        super.onResume();
        MyLog.show(this, "onRsume");

        // Listeners are set again on every resume.
        view_did_load();
    }

    // [Lifecycle] onPause
    @Override
    public void onPause() {
        super.onPause();
    }

    // [Lifecycle] onStop
    @Override
    public void onStop() {
        super.onStop();
    }

    // ビュー制御メソッド ////////////////////////////////////////////////////////////////////////////
    private void view_did_load() {

        TextView menu_title = (TextView)my_view.findViewById(R.id.menu_bar_title);
        menu_title.setText(R.string.addon_title);

        Button button = (Button) my_view.findViewById(R.id.HomeReturn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        button_enabled(true);
    }

    /**
     * Passing true gives both category buttons a click listener; passing false removes them.
     */
    public void button_enabled(final boolean flg) {
        int view_id[] = {R.id.traning_category_button_0,
                R.id.traning_category_button_1,
        };
        for (int i : view_id) {
            ImageButton button = (ImageButton) my_view.findViewById(i);

            if (flg) {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tag must be set in the layout as a number or parseInt throws; 0
                        // means in-app purchase and anything else means medals.
                        int tag = Integer.parseInt(view.getTag().toString());
                        click_shop(tag==0);
                    }
                });
            } else {
                button.setOnClickListener(null);
            }
        }
    }

    private void click_shop(boolean flg) {
        // fragmentを生成
        FragmentManager fragment_manage = getFragmentManager();
        ShopCategoryFragment fragment = new ShopCategoryFragment();

        fragment.g_shop_purchase = flg;

        // The fragment is added rather than replaced, so this screen stays underneath;
        // addToBackStack lets a pop remove the new fragment with the fade-out animation.
        fragment_manage.beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
                .addToBackStack(null)
                .add(android.R.id.content, fragment, "shop_category_fragment")
                .commit();
    }
}

/*
 * Shows a shop list of add-ons read from the SQLite tables addon_0, addon_1 and addon_2, and lets
 * the user get them by in-app purchase or by exchanging medals. readListItem refills the shared
 * list and sets a fresh ShopItemAdapter on it, with g_select_cateogry choosing the table. In
 * category 2, now_culture of the now_costume_addon state steps through characters, then training,
 * then costumes filtered by the two chosen positions; item clicks move forward and the return
 * button moves back. Each row's button goes to purchase_listener, which calls
 * TitleActivity.on_app_purchase or the medal dialogs, and a local "shop_fragment" broadcast, heard
 * only between onResume and onPause, re-checks owned state through refresh.
 */
package jp.torbetra.nensho;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopFragment extends Fragment {
    private View my_view;
    private A_DialogAlert g_dialog;
    /**
     * Chooses what readListItem shows: 0 is the addon_0 table with no filter, 1 is the addon_1
     * table, and 2 is the three-level walk through characters, training and costumes.
     */
    public int g_select_cateogry = 0; // アドオン・カテゴリ
    /**
     * Set in onCreateView; the host activity must be a TitleActivity or the cast throws.
     */
    private TitleActivity context = null;
    private ListView listView = null;
    /**
     * True prices rows with the stored in-app price and buys through the activity; false prices
     * them with the table's coin column, pays in medals and shows the medal balance.
     */
    public boolean g_shop_purchase = true;

    /**
     * Rows currently on screen; readListItem clears and refills this same object and refresh
     * changes its purchased flags in place, so it must stay the list behind listView's adapter.
     */
    List<EpisodeItem> list = new ArrayList<EpisodeItem>();

    // ライフサイクルメソッド ////////////////////////////////////////////////////////////////////////////
    // [Lifecycle] onCreateView
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = (TitleActivity) getActivity();

        my_view = inflater.inflate(R.layout.shop_layout, container, false);

        return my_view;
    }

    // [Lifecycle] onResume
    @Override
    public void onResume() {
        super.onResume();

        // Registered here and removed in onPause, so a refresh command is only acted on while the
        // fragment is in the foreground.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mCommandRecivier, new IntentFilter("shop_fragment"));

        // Runs on every resume, so category 2 always starts again at its first level.
        view_did_load();
    }

    // [Lifecycle] onPause
    @Override
    public void onPause() {
        super.onPause();

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mCommandRecivier);
    }

    // [Lifecycle] onStop
    @Override
    public void onStop() {
        super.onStop();
    }

    private BroadcastReceiver mCommandRecivier = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent must carry a command extra or the equals call fails on null; only
            // "refresh" has any effect.
            if (intent.getStringExtra("command").equals("refresh")) {
                refresh();
            }
        }
    };

    // ビュー制御メソッド ////////////////////////////////////////////////////////////////////////////
    private void view_did_load() {
        update_coint_text();
        // Resetting to 0 makes the next readListItem start category 2 at the character list.
        now_costume_addon = 0; // アドオンに戻す

        Button button = (Button) my_view.findViewById(R.id.HomeReturn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 前の画面に戻る場合の処理

                if (g_select_cateogry == 2) {
                    switch (now_costume_addon) {
                        case 1: {
                            // Backing out of the character list clears the chosen character before
                            // closing the shop.
                            now_character = 99;
                            getFragmentManager().popBackStack();
                            break;
                        }
                        case 2: {
                            now_traning = 99;
                            // From training, returning to 0 lets readListItem step forward to 1
                            // and show the character list again; the old character is overwritten
                            // by the next pick.
                            now_costume_addon = 0;
                            readListItem(g_select_cateogry);
                            break;
                        }
                        case 99: {
                            // From costumes, setting 1 makes readListItem advance to 2 and rebuild
                            // the training list for the same character.
                            now_costume_addon = 1;
                            readListItem(g_select_cateogry);
                            break;
                        }
                    }
                } else {
                    getFragmentManager().popBackStack();
                }
            }
        });

        makelistView();
    }

    public void makelistView() {

        listView = (ListView) my_view.findViewById(R.id.shop_category_view);

        listView.setScrollingCacheEnabled(false);
        listView.setCacheColorHint(0);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        listView.setClickable(true);
        listView.setFocusable(true);
        listView.setFocusableInTouchMode(true);
        listView.setSoundEffectsEnabled(false);
        listView.setItemsCanFocus(true);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (g_select_cateogry == 2) {
                    // listViewをタップして、次の階層に移動
                    EpisodeItem item = (EpisodeItem) parent.getItemAtPosition(position);
                    // Clicks only act in category 2, on owned rows, below the last level; the
                    // row's list position becomes a filter value for the costume query, and for a
                    // character it also becomes the icon number of the training level.
                    if (now_costume_addon < 99 && item.purchased) {
                        MyLog.show(this, "g_select_category" + g_select_cateogry);
                        switch (now_costume_addon) {
                            case 1: {
                                now_character = position;
                                break;
                            }
                            case 2: {
                                now_traning = position;
                                break;
                            }
                        }
                        // Advances one level, because readListItem moves now_costume_addon from 1
                        // to 2 or from 2 to 99.
                        readListItem(g_select_cateogry);
                    }
                }
            }
        });

        readListItem(g_select_cateogry); // ここでリストを生成している
    }

    // listViewにアイテムを追加します
    private int now_costume_addon = 0;
    private int now_character = 99;
    private int now_traning = 99;

    /**
     * In category 2 each call first advances now_costume_addon by one level, so calling it twice
     * moves forward twice. Each database row becomes an EpisodeItem. Its purchased flag comes from
     * enabled being 0 and its price from the in-app store or the coin column. Its title,
     * description and icon columns depend on the table and the language mode.
     */
    private void readListItem(final int category_no) {
        TextView menu_title = (TextView) my_view.findViewById(R.id.menu_bar_title);
        // Table number to query; it starts as the category, but category 2 replaces it for each
        // level.
        int select_db_no = g_select_cateogry;

        list.clear();
        String where = null;

        if (g_select_cateogry == 2) {
            switch (now_costume_addon) {
                case 0: {
                    // Level 1 lists characters from addon_1, leaving out total_index 4 and 5.
                    now_costume_addon = 1;
                    menu_title.setText(R.string.shop_chara_addon_title);
                    select_db_no = 1;
                    where = " total_index <> 4 and total_index <> 5 ";
                    break;
                }
                case 1: {
                    // Level 2 lists training from addon_0 for the chosen character, with the same
                    // exclusions.
                    now_costume_addon = 2;
                    menu_title.setText(R.string.shop_story_addon_title);
                    select_db_no = 0;
                    where = " total_index <> 4 and total_index <> 5 ";
                    break;
                }
                case 2: {
                    // Level 3 lists costumes from addon_2, limited to in-app rows with a code that
                    // match the chosen training and character; for example, picks at positions 1
                    // and 0 give traning = 1 and character = 0.
                    now_costume_addon = 99;
                    menu_title.setText(R.string.shop_costume_addon_title);
                    select_db_no = 2;
                    if (now_costume_addon == 99) {
                        where = " addon_type==0 and addon_code_android is not null and traning = " + now_traning + " and character = " + now_character;
                    }
                    break;
                }
            }
        } else if (g_select_cateogry == 1) {
            // The character category also skips total_index 0, as well as 4 and 5.
            menu_title.setText(R.string.shop_chara_addon_title);
            where = " total_index > 0 and total_index <> 4 and total_index <> 5 ";
        } else if (g_select_cateogry == 0) {
            menu_title.setText(R.string.shop_story_addon_title);
        }

        // for english
        int select_lng = Integer.parseInt(A_NenshoUtil.load_profile(context, "language_mode", "" + A_PointSystem.get_language_mode(context)));
        // db
        String[] traning_icon = new String[4];
        // Icon name patterns for the training rows, indexed by total_index, so only indexes 0 to 3
        // can use them. %03d takes now_character + 1; for example, character position 0 with index
        // 2 gives squat_cos_c001_00.
        traning_icon[0] = "situp_cos_c%03d_00";
        traning_icon[1] = "pusuup_cos_c%03d_00";
        traning_icon[2] = "squat_cos_c%03d_00";
        traning_icon[3] = "backex_cos_c%03d_00";

        // The database is opened and closed within this one call.
        SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();

        // Rows come back ordered by total_index, which becomes the display order.
        Cursor c = db.query(
                "addon_" + select_db_no
                , new String[]{"*"}
                , where    // where
                , null    // where args
                , null    // group by
                , null    // having
                , "total_index"    // order by
        );
        c.moveToFirst();
        while (c.isAfterLast() == false) {
            EpisodeItem item = new EpisodeItem();
            item.listener = purchase_listener;
            // A zero in enabled marks the add-on as owned.
            item.purchased = c.getInt(c.getColumnIndex("enabled")) == 0;
            item.purchase_code = c.getString(c.getColumnIndex("addon_code_android"));
            item.mode = c.getInt(c.getColumnIndex("mode"));

            // The stored in-app price is keyed by the add-on code and is empty when none has been
            // saved.
            String price = A_Data.loadStringData(getContext(), "addon_price_" + item.purchase_code, "");
            if (g_shop_purchase) {
                item.price = price;
            } else {
                String coin = c.getString(c.getColumnIndex("coin"));
                // A null coin becomes an empty label, which medal_purchase treats as having no
                // medal price.
                if (coin == null) coin = "";
                item.price = coin;
            }

            if (g_select_cateogry == 2) {
                if (now_costume_addon == 99) {
                    // Only the costume level is final; earlier levels set next so that owned rows
                    // show an arrow instead of a purchased label.
                    item.next = false;
                } else {
                    item.next = true;
                }
                if (select_db_no == 0) {
                    int index = c.getInt(c.getColumnIndex("total_index"));
                    item.icon_name = String.format(traning_icon[index], now_character + 1);
                    item.title = c.getString(c.getColumnIndex(getString(R.string.tb_traning_title)));
                    // Training row 0 always shows as owned with its normal description; other
                    // locked training rows show what is needed to unlock them.
                    if (!item.purchased && index > 0) {
                        item.episode = c.getString(c.getColumnIndex(getString(R.string.tb_need_description)));
                    } else {
                        item.purchased = true;
                        item.episode = c.getString(c.getColumnIndex(getString(R.string.tb_traning_description)));
                    }
                } else {
                    item.icon_name = c.getString(c.getColumnIndex("icon"));
                    // Character titles use title_eng_cv when the language mode is 2; other tables
                    // always use the localized title column.
                    if (select_db_no == 1 && select_lng == 2) {
                        item.title = c.getString(c.getColumnIndex("title_eng_cv"));
                    } else {
                        item.title = c.getString(c.getColumnIndex(getString(R.string.tb_title)));
                    }

                    // Locked characters show their unlock requirement instead of the normal
                    // description.
                    if (select_db_no == 1 && !item.purchased) {
                        item.episode = c.getString(c.getColumnIndex(getString(R.string.tb_need_description)));
                    } else {
                        item.episode = c.getString(c.getColumnIndex(getString(R.string.tb_description)));
                    }
                }
            } else { // story
                if (g_select_cateogry == 1 && select_lng == 2) {
                    item.title = c.getString(c.getColumnIndex("title_eng_cv"));
                } else {
                    item.title = c.getString(c.getColumnIndex(getString(R.string.tb_title)));
                }
                item.episode = c.getString(c.getColumnIndex(getString(R.string.tb_description)));
                item.icon_name = c.getString(c.getColumnIndex("icon"));
                item.next = false;
            }
            list.add(item);
            c.moveToNext();
        }
        c.close();
        db.close();

        // A new adapter is built on each call, over the same list object.
        final ShopItemAdapter adapter = new ShopItemAdapter(context, 0, list);
        listView.setAdapter(adapter);
    }

    // インアプ・課金
    private View.OnClickListener purchase_listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            EpisodeItem item = (EpisodeItem) view.getTag();
            if (g_shop_purchase) {
                purchase(item.purchase_code);
            } else {
                medal_purchase(item);
            }
        }
    };

    private void purchase(final String code) {
        // Hands the add-on code to the activity, which runs the in-app purchase.
        context.on_app_purchase(code);
    }

    private void medal_purchase(final EpisodeItem item) {
        // A row without a coin value (empty label) has no medal price to exchange.
        if (item.price.equals("")) return;
        // Medals are stored as a decimal string in the profile, and the price must also be numeric
        // or parseInt throws. For example, with 30 medals a price of 50 shows the not-enough
        // dialog, while 50 or more medals shows the confirmation.
        int all_medal = Integer.parseInt(A_NenshoUtil.load_profile(context, "medal", "0"));
        int purchase_medal = Integer.parseInt(item.price);
        if (all_medal < purchase_medal) {
            Map<String, String> option = new HashMap<>();
            option.put("type", "0.6");
            option.put("message_text_align", "center");
            g_dialog = new A_DialogAlert(getActivity());
            g_dialog.dialog_message(getActivity()
                    , getString(R.string.attention)
                    , getString(R.string.medal_not_enough)
                    , getString(R.string.ok)
                    , null
                    , null
                    , null
                    , option
            );
        } else {
            Map<String, String> option = new HashMap<>();
            option.put("type", "0.6");
            option.put("message_text_align", "center");
            // Kept in g_dialog so the accept handler can dismiss it.
            g_dialog = new A_DialogAlert(getActivity());
            g_dialog.dialog_message(getActivity()
                    , getString(R.string.dialog_kakunin)
                    , String.format(getString(R.string.medal_purchase_title), purchase_medal)
                    , getString(R.string.medal_exchange)
                    , getString(R.string.dl_cancel)
                    , new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            g_dialog.dismiss();
                            // push_medal_accept reads the balance again rather than reusing the
                            // value read here.
                            push_medal_accept(item);
                        }
                    }
                    , null
                    , option
            );
        }
    }

    /**
     * Deducts the price, clamping at zero; for example, 120 medals minus 50 leaves 70. It then
     * saves the add-on code with "0" under the item's mode, updates that mode, and redraws the
     * owned flags and the medal count.
     */
    private void push_medal_accept(final EpisodeItem item) {
        int all_medal = Integer.parseInt(A_NenshoUtil.load_profile(context, "medal", "0"));
        int purchase_medal = Integer.parseInt(item.price);
        all_medal = all_medal-purchase_medal;
        if(all_medal<0) all_medal = 0;

        A_NenshoUtil.save_profile(context, "medal", "" + all_medal);
        A_NenshoUtil.save_addon_code(context, item.mode, item.purchase_code, "0");
        A_NenshoUtil.update_addon_code(context, item.mode);
        refresh();
    }

    // ////////////////////////////////////////////////////////////////////////////
    private void refresh() {
        // Only rows with an add-on code are rechecked against the database; rows without one keep
        // their current flag.
        if (list != null) {
            for (EpisodeItem item : list) {
                if (item.purchase_code != null) {
                    item.purchased = get_purchase_enabled(item.purchase_code);
                }
            }

            // Needs readListItem to have set an adapter already; the cast matches the
            // ShopItemAdapter it sets.
            ShopItemAdapter adapter = (ShopItemAdapter) listView.getAdapter();
            adapter.notifyDataSetChanged();
            listView.invalidateViews();
        }
        update_coint_text();
    }

    // アドオンが購入済みかどうかの判定
    private boolean get_purchase_enabled(String code) {

        boolean flg = false;
        SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();

        Cursor c = db.rawQuery("select addon_code_android,mode from addon_0 where addon_code_android is not null and addon_type == 0 and enabled = 0 and addon_code_android = ?"
                + " union select addon_code_android,mode from addon_1 where addon_code_android is not null and addon_type == 0 and enabled = 0 and addon_code_android = ?"
                + " union select addon_code_android,mode from addon_2 where addon_code_android is not null and addon_type == 0 and enabled = 0 and addon_code_android = ?;"
                , new String[]{code, code, code});

        // Only whether the union returned a row matters, so the loop stops at the first one.
        c.moveToFirst();
        while (!c.isAfterLast()) {
            flg = true;
            break;
        }
        c.close();
        db.close();
        return flg;
    }

    private void update_coint_text() {
        // The medal balance is shown only in medal mode; in purchase mode the text view keeps its
        // layout state.
        if (!g_shop_purchase) {
            int all_medal = Integer.parseInt(A_NenshoUtil.load_profile(getActivity(), "medal", "0"));
            TextView coin_text = (TextView) my_view.findViewById(R.id.coin_text);
            coin_text.setVisibility(View.VISIBLE);
            coin_text.setText(getString(R.string.medal_su) +  all_medal + getString(R.string.medal_tanni));
        }
    }
}

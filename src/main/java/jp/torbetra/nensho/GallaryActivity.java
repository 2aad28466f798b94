/*
 * Shows a grid of still images read from the still_collection table and opens a swipeable
 * full-screen viewer over it when an unlocked thumbnail is tapped. On every resume, view_did_load
 * rebuilds three arrays from the database. These are the thumbnail paths, the map from grid cell
 * to image position, and the unlocked flags. makelistView then sets up the ListView, and an empty
 * AsyncTask hands control to readGallaryItem, which groups the thumbnails three per row for
 * GallaryAdapter. A tap passes the cell's tag to on_photo_click, which fills the static image_arr
 * and selected_no that GallaryPageFragment and GallaryPreviewFragment read. The bottom buttons
 * start other activities and finish this one.
 */
package jp.torbetra.nensho;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/*
 * ギャラリー画面表示
 */
public class GallaryActivity extends BaseActivity {
    /**
     * Tag under which the viewer fragment is added to the back stack.
     */
    private static final String TAG_FRAGMENT = "gallary_page_fragment";

    // リスト
    private ListView listView = null;
    // イベントのactivity
    private TitleActivity context = null;
    // imageのurl格納
    private String[] thum;
    // 表示用画像リスト内の番号
    private int[] tag;
    // クリック有効番号
    private boolean[] enabled;
    // 選択されたイメージ（本番スライダー）
    public static int selected_no = 0;
    /**
     * Full-size asset paths handed to the viewer, built as 100 repeated copies of image_arr_tmp so
     * the pager can start mid-list and swipe far in both directions; static so the fragments read
     * it without arguments.
     */
    public static ArrayList<String> image_arr = new ArrayList<String>();
    /**
     * One full-size path per unlocked image in table order; an image's index here equals tag[i]
     * for its grid cell.
     */
    public static ArrayList<String> image_arr_tmp = new ArrayList<String>();


    /**
     * Replaced by a new adapter each time readGallaryItem runs.
     */
    private GallaryAdapter adapter;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Volume keys adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // タイトルバーを表示しない
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 全画面表示
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        A_Util.getDisplaySize(this);//画面サイズ格納

        // レイアウトの選択
        A_PointSystem.change_language_mode(this);
        // Content is set only after requestWindowFeature, which Android rejects once content has
        // been added, and after change_language_mode.
        setContentView(R.layout.gallary_layout);
    }

    public void onResume() {
        super.onResume();
        MyLog.show(this, "onRsume");

        // Runs on every resume, so returning to this screen re-reads the table and rebuilds the
        // grid.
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

        // メニュバータイトル書き込み
        TextView tv = (TextView) findViewById(R.id.menu_bar_title);

        Button will_btn = (Button) findViewById(R.id.HomeReturn);
        will_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // ホームに戻るボタン押下処理(最初の遷移画面に戻る)
                finish_collection();
            }
        });

        Button voice = (Button) findViewById(R.id.voice);
        voice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button itself is passed so that its tag can go into the intent extra.
                click_voicelist(v);// コンテキストに渡す
            }
        });
        Button stamp = (Button) findViewById(R.id.stamp);
        stamp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                stamp_fragment();
            }
        });
        Button past = (Button) findViewById(R.id.past);
        past.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                past_fragment();
            }
        });

        // 前回の表示分を捨ててから読み直す（タップ位置と image_arr の対応のため）
        image_arr_tmp.clear();
        // スチール画像のDBを読み込む
        SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
        // Columns are read by index below: 0 is the image name and 2 is the level, used as the
        // episode's total_index.
        String[] cols = {"image", "thum", "level"};
        // No selection or ordering is given, so rows come in the table's default order, which
        // fixes each image's grid position.
        Cursor c = db.query("still_collection", cols, null, null, null, null, null);
        c.moveToFirst();
        // Arrays are sized to the row count, so every row, locked or not, gets one grid cell.
        if (!c.isAfterLast()) {
            thum = new String[c.getCount()];//画像URL
            tag = new int[thum.length];
            enabled = new boolean[thum.length];
            int no = 0;

            int i = 0;
            while (!c.isAfterLast()) {
                // Only a clear value of "0" shows the image; any other value shows the lock plate.
                String clear = A_DB.return_sql_result(this, "episode", "clear", "total_index=" + c.getInt(2));//クリアしてるか格納
                if (clear.equals("0")) {
                    String image = "gfx/event/" + c.getString(0) + ".jpg";//画像ファイルの読み込み
                    thum[i] = "gfx/event/thumb/" + c.getString(0) + ".jpg";
                    image_arr_tmp.add(image);
                    // Maps grid cell i to its position in image_arr_tmp. Example: rows unlocked,
                    // locked, unlocked give cells 0 and 2 the positions 0 and 1.
                    tag[i] = no;
                    enabled[i] = true;
                    no++;
                } else {
                    //ロックされていた場合
                    enabled[i] = false;
                    // The locked cell keeps tag 0, but enabled false stops on_photo_click from
                    // ever using it.
                    thum[i] = "gfx/event/thumb/cs_002.png";//プレートの札
                }

                ++i;
                c.moveToNext();

            }


        }

        // The cursor and database are closed before the list is built, because makelistView works
        // only from the arrays.
        c.close();
        db.close();

        this.makelistView();
    }

    /*****************************************************************************
     * 終了処理
     *****************************************************************************/
    private void finish_collection() {
        // Returns to TitleActivity with a fade and finishes this activity.
        Intent intent = new Intent(this, TitleActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }


    /*****************************************************************************
     * 写真のタップ
     ******************************************************************************/
    private void on_photo_click(View v) {

        // The view's tag is the flat grid index row*3+column set by GallaryAdapter; empty cells
        // have no click listener, so they never reach here.
        if (enabled[Integer.parseInt(v.getTag().toString())]) {
            // ページの追加
            image_arr.clear();
            // Filled with 100 copies so the viewer can open in the middle of a long list.
            for (int i = 0; i < 100; i++) {
                for (String tmp : image_arr_tmp) {
                    image_arr.add(tmp);
                }
            }

            // The start position falls in copy 50. Example: with 4 unlocked images and tag 2, this
            // gives 2+4*50=202, and 202 mod 4 is 2, the same image.
            selected_no = tag[Integer.parseInt(v.getTag().toString())] + image_arr_tmp.size() * 50;
            Log.v("Comment", selected_no + "");
            // The viewer reads selected_no and image_arr when it builds its pager.
            gallary_page_fragment();
        }
    }


    /**
     * doInBackground does no work, so the only effect is that readGallaryItem runs later on the
     * main thread in onPostExecute.
     */
    private void Ansync_readFile() {
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {

                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                GallaryActivity.this.readGallaryItem();
            }
        }.execute("async world");
    }

    public void readGallaryItem() {
        List<GallaryItem> items = new ArrayList<GallaryItem>();

        // Groups cells three per row. Example: 7 thumbnails give rows at i=0, 3 and 6, and the
        // last row has thumb[1] and thumb[2] set to null.
        for (int i = 0; i < thum.length; i += 3) {

            // 1行のアイテムを生成
            GallaryItem item = new GallaryItem();
            // Every row shares the one listener, which forwards to on_photo_click.
            item.listener = listener;
            for (int j = 0; j < 3; j++) {
                if (thum.length > i + j) {
                    // 写真のセット
                    item.thumb[j] = thum[i + j];
                    item.no[j] = i + j;
                } else {
                    // nullにしておく
                    item.thumb[j] = null;
                }
            }
            items.add(item);
        }
        // アダプタに展開
        if (this != null) {
            adapter = new GallaryAdapter(this, 0, items);
            listView.setAdapter(adapter);
        }
    }

    //リスナー
    //クリックされるイメージ番号取得
    private OnClickListener listener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            on_photo_click(v);// コンテキストに渡す
        }
    };

    /*****************************************************************************
     * リストビューの作成・表示
     ******************************************************************************/
    public void makelistView() {
        // リスナー登録
        listView = (ListView) findViewById(R.id.gallary_view);
        listView.setScrollingCacheEnabled(false);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The list itself takes no clicks or focus, while setItemsCanFocus(true) lets the
        // ImageViews inside each row receive taps.
        listView.setClickable(false);
        listView.setFocusable(false);
        listView.setFocusableInTouchMode(false);
        listView.setSoundEffectsEnabled(false);
        listView.setItemsCanFocus(true);
        // Releases bitmaps from scrapped rows, but only where the row holds a view with the id
        // android.R.id.icon.
        listView.setRecyclerListener(new AbsListView.RecyclerListener() {
            public void onMovedToScrapHeap(View v) {
                ImageView iv = (ImageView) v.findViewById(android.R.id.icon);

                if (iv != null) {
                    iv.setImageBitmap(null);
                    iv.setImageDrawable(null);
                }
            }
        });

        //非同期でファイルを読み込む
        Ansync_readFile();
    }


    public void onDestroy() {
        super.onDestroy();
        // Empties the bitmap cache that GallaryPreviewFragment fills.
        ImageCache.removeAllImage();
        System.gc();

    }


    private void gallary_page_fragment() {
        FragmentManager manager = getSupportFragmentManager();
        GallaryPageFragment collectionFragment = new GallaryPageFragment();
        // Uses the same fades for entering, leaving and popping; the fragment goes on the back
        // stack over android.R.id.content, so it covers the whole screen and GallaryPageFragment
        // can remove it with popBackStack.
        manager.beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out,
                R.anim.fade_in, R.anim.fade_out)
                .addToBackStack(null)
                .add(android.R.id.content, collectionFragment, TAG_FRAGMENT)
                .commit();
    }

    private void click_voicelist(View v) {
        Intent intent = new Intent(this, CollectionActivity.class);
        // The extra is the string form of the button's tag, or "null" if no tag is set.
        intent.putExtra("key", v.getTag() + "");// コンテキストに渡す
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Swallows Home and Back on key down, so the back key does not pop the viewer; each screen
        // is left through its own buttons.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_HOME:
                case KeyEvent.KEYCODE_BACK:       // 戻るボタン
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Same pattern as finish_collection, but it opens StampActivity.
     */
    private void stamp_fragment() {
        Intent intent = new Intent(this, StampActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    /**
     * Same pattern again, opening PastActivity.
     */
    private void past_fragment() {
        Intent intent = new Intent(this, PastActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

}

/*
 * Lists past goals from the past_data table under category headings, with buttons that switch to
 * other collection screens. onCreate only prepares the window and layout. Each onResume calls
 * view_did_load, which wires the buttons and rebuilds the list through makelistView and
 * readPastData, so stored progress is re-read every time the screen returns. Each navigation
 * starts its target with a fade and finishes this activity.
 */
package jp.torbetra.nensho;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class PastActivity extends BaseActivity {
	private PastAdapter adapter;
	/**
	 * Set by makelistView, which must run before readPastData uses it.
	 */
	private ListView listView = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	setVolumeControlStream( AudioManager.STREAM_MUSIC ) ;
        // Must come before setContentView.
        this.requestWindowFeature( Window.FEATURE_NO_TITLE );
        Window window = this.getWindow();
        window.addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
        
        A_Util.getDisplaySize( this);
        A_PointSystem.change_language_mode( this);
        
        setContentView(R.layout.past_layout);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the list and reassigns every click listener on each resume.
        view_did_load();
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onStop() {
        super.onStop();
    }

	private void view_did_load(){
        Button home = (Button)this.findViewById(R.id.HomeReturn);
        home.setOnClickListener(new View.OnClickListener(){
            @Override
			public void onClick( View v){
            	finish_collection();
            }
        });
        makelistView();
        
        //button
        Button voice = (Button)this.findViewById( R.id.voice);
        voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click_voicelist( v);
            }
        });
        Button gallary = (Button)this.findViewById( R.id.gallary);
        gallary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	gallary_fragment();
            }
        });
        gallary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gallary_fragment();
            }
        });
        Button stamp = (Button)this.findViewById( R.id.stamp);
        stamp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stamp_fragment();
            }
        });
        Button past = (Button)this.findViewById( R.id.past);
        past.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                past_fragment();
            }
        });
	}
	/**
	 * Finishing removes this screen from the back stack.
	 */
	private void finish_collection(){
		 Intent intent = new Intent(this, TitleActivity.class);
	     startActivity(intent);
	     overridePendingTransition(R.anim.fade_in , R.anim.fade_out);
	     finish();
	}
	/**
	 * Adds a header item (type 999) whenever a row's type differs from the previous row's. Trace:
	 * types 0, 0, 1 give header, row, row, header, row. With no ORDER BY, a type whose rows are
	 * not consecutive gets a second header.
	 */
	public void readPastData() {
        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
    	List<PastItem> items = new ArrayList<PastItem>();
    	
    	// The profile value, which defaults to the current language mode, picks the title column;
    	// modes 1 and 2 both read en. A non-numeric value makes parseInt throw, and a value
    	// outside 0 to 3 indexes past lang.
    	int language_mode = Integer.parseInt( A_NenshoUtil.load_profile( this, "language_mode", A_PointSystem.get_language_mode(this) + "") );
    	String[] lang = new String[4]; lang[0] = "ja"; lang[1] = "en"; lang[2] = "en"; lang[3] = "kr";
    	
        SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
        
        Cursor c = db.query( "past_data", new String[] { "past_index", "type", lang[language_mode], "goal", "medal" }, null, null, null, null, null );
     
        c.moveToFirst();
        int category = -1;
        // Indexed by type, so a type outside 0 to 5 throws when its header is built.
        String[] category_title = { getString(R.string.situp),  getString(R.string.pushup), getString(R.string.squat), getString(R.string.backex),  getString(R.string.past_app_open), getString(R.string.past_traning) };
        while (!c.isAfterLast()) {
            int idx = c.getInt( c.getColumnIndex("past_index") ); int type = c.getInt( c.getColumnIndex("type") ); int goal = c.getInt( c.getColumnIndex("goal") ); int medal = c.getInt( c.getColumnIndex("medal") );
            
            if( category != type ){
            	category = type;
            	PastItem item = new PastItem();
            	item.type = 999;
            	item.title = category_title[type];
            	items.add(item);
            }
            String title = c.getString( c.getColumnIndex( lang[language_mode] ));
            PastItem item = new PastItem();
            item.index = idx;
            item.type = type;
            item.goal = goal;
            item.medal = medal;
            // The title is a format string filled with the goal: "%d reps" with goal 20 gives "20
            // reps".
            item.title = String.format(title, goal);
            // Progress is stored per type, so every row of one type shows the same count; a
            // missing value reads as 0.
            item.count = Integer.parseInt( A_Data.loadStringData(this, "goal_count_" + type, "0"));
        	items.add(item);
        	c.moveToNext();
        }
        
        c.close();
        db.close();
        
        adapter = new PastAdapter( this, 0, items);
		listView.setAdapter( adapter);
	}
	/**
	 * Sets the list to display only, with no click, focus or sound effects, then fills it.
	 */
	public void makelistView(){
		listView = (ListView) findViewById( R.id.past_view );
		listView.setScrollingCacheEnabled( false);
		listView.setCacheColorHint(0);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setClickable( false);
		listView.setFocusable( false);
		listView.setFocusableInTouchMode(false);
		listView.setSoundEffectsEnabled( false);
		listView.setItemsCanFocus(true);
		// When a row is scrapped, any image in its android.R.id.icon view is cleared so the row
		// stops holding that bitmap.
		listView.setRecyclerListener(new AbsListView.RecyclerListener() {
			@Override
			public void onMovedToScrapHeap(View v) {
				final ImageView imageView = (ImageView)v.findViewById(android.R.id.icon);
				if (null != imageView) {
					imageView.setImageBitmap(null);
					imageView.setImageDrawable(null);
				}
			}
		});
		readPastData();
	}
    @Override
    public void onDestroy() {
        super.onDestroy();
        System.gc();
    }
    /**
     * Only ACTION_DOWN of Back and Home is consumed; key-up events and all other keys get the
     * default handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        if( event.getAction() == KeyEvent.ACTION_DOWN ){    //Down処理のみ
            switch( event.getKeyCode() ){
            case KeyEvent.KEYCODE_BACK:  //BACKボタン無効 back button
                return true;
            case KeyEvent.KEYCODE_HOME:  //home button
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }
    private void stamp_fragment(){
        Intent intent = new Intent(this, StampActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in , R.anim.fade_out);
        finish();
    }
    private void gallary_fragment(){
        Intent intent = new Intent(this, GallaryActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in , R.anim.fade_out);
        finish();
    }
    /**
     * Starts a new PastActivity and finishes this one, which reloads the list.
     */
    private void past_fragment(){
    	Intent intent = new Intent(this, PastActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in , R.anim.fade_out);
        finish();
      }
    //////////////////////////////////////////////////////////////////////////////////////
    // click Action
    //////////////////////////////////////////////////////////////////////////////////////
    private void click_voicelist(View view) {
        // The tag travels as a string under key. A view with no tag sends "null", because that is
        // the text produced when null is concatenated with "".
        Intent intent = new Intent(this, CollectionActivity.class);
        intent.putExtra( "key", view.getTag() + "" );
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in , R.anim.fade_out);
        finish();
    }
}

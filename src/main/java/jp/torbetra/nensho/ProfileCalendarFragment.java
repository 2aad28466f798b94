/*
 * Shows a Monday-first month calendar that marks days having any training record, plus a graph of
 * daily calories and counts for a period ending at a chosen day. On each resume, view_did_load
 * wires the buttons and resets to today's month and day. make_calendar then sets yyyy and MM and
 * fills the grid through set_calendar, and draw_graph queries the database day by day and paints
 * the result through GraphView into a bitmap. The fields yyyy, MM, dd, day_mode and type_mode are
 * shared state; each selector updates one of them and then redraws.
 */
package jp.torbetra.nensho;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ProfileCalendarFragment extends Fragment {

    /**
     * Set in onCreateView from getActivity(), so hosting this fragment in anything but a
     * TitleActivity fails at that cast.
     */
    private TitleActivity context = null;
    private View my_view;

    /**
     * Year of the month shown in the grid, written by make_calendar and the month arrows.
     */
    int yyyy;
    int MM; //0-11
    /**
     * Day of month (1-31) that ends the graph period, taken from today or from a tapped cell; the
     * month arrows leave it unchanged.
     */
    int dd;
    /**
     * Index into day_max picked by the day buttons' tags: 0-3 are fixed spans, 4 is one year.
     */
    int day_mode = 0;

    int type_mode = 99; // 99:すべて

    /**
     * Text of each shown day in a [week][weekday] layout; set_calendar fills only rows 0-5,
     * because the grid has 42 cells.
     */
    String   [][]day_map = new String[7][7];
    private final String[] month_of_year =
            {"January","February","March","April","May","June"
            ,"July","August","September","October","November","December"};
    /**
     * Days plotted for each day_mode; the last entry is overwritten by draw_graph with the length
     * of the year before the end date, so its initial 1 is never used.
     */
    private final int []day_max = {5,10,30,180,1};

    /**
     * One listener shared by all 42 calendar cells; set_calendar attaches it and cal_click reads
     * the day from the cell's tag.
     */
    private View.OnClickListener cal_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cal_click( v );
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        context = (TitleActivity) getActivity();

        my_view = inflater.inflate(R.layout.calendar_layout, container, false);
        return my_view;
    }

    @Override
    public void onResume() {
        super.onResume();

        MyLog.show( this,"onResume" );

        // Runs on every resume, so the calendar returns to the current month each time, while
        // day_mode and type_mode keep their last values.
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

    private void view_did_load() {

        TextView menu_title = (TextView)my_view.findViewById(R.id.menu_bar_title);
        menu_title.setText( R.string.profile_title );

        Button ret_btn = (Button) my_view.findViewById(R.id.HomeReturn);
        Button user_prof = (Button)my_view.findViewById( R.id.user_prof );

        ret_btn.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // The flag is stored before popping so that whatever screen the user returns to
                // can see the profile was visited.
                A_Data.saveStringData( getActivity(),"profile_change","YES" );
                // Pops back to and including the first back-stack entry, which removes every
                // fragment above the base screen; this needs at least one entry on the stack.
                getFragmentManager().popBackStack(getFragmentManager().getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        });

        user_prof.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        // "yyyyMM" yields the six-character string that make_calendar cuts into year and 0-based
        // month.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
        SimpleDateFormat ddf = new SimpleDateFormat("dd");
        final Calendar objCalendar = Calendar.getInstance();
        final String timegroup = sdf.format(objCalendar.getTime());
        dd = Integer.parseInt( ddf.format(objCalendar.getTime()));
        // onResume runs on the UI thread, so Activity.runOnUiThread executes this at once;
        // make_calendar must run before draw_graph because draw_graph reads the yyyy and MM it
        // sets.
        getActivity().runOnUiThread( new Runnable() {
            @Override
            public void run() {
                make_calendar( timegroup );
                draw_graph();
            }
        } );
        ImageButton left = (ImageButton) my_view.findViewById(R.id.left_click);
        left.setOnClickListener( new ImageButton.OnClickListener() {
            public void onClick(View v) {
                left_click();
            }
        } );
        ImageButton right = (ImageButton)my_view.findViewById( R.id.right_click );
        right.setOnClickListener( new ImageButton.OnClickListener() {
            public void onClick(View v) {
                right_click();
            }
        });

        // Each day button's tag holds its day_mode index, which click_day parses.
        int []day_button = { R.id.day0,R.id.day1,R.id.day2,R.id.day3,R.id.day4 };
        for( int bt : day_button ) {
            Button btn = (Button)my_view.findViewById( bt );
            btn.setOnClickListener( new Button.OnClickListener() {
                public void onClick(View v) {
                    click_day( v );
                }
            });
        }
        // Each type button's tag holds the traning_mode value to filter on, with 99 meaning all;
        // click_type parses it.
        int []type_button = { R.id.type_all,R.id.type2,R.id.type3,R.id.type4,R.id.type5 };
        for( int bt : type_button )
        {
            Button btn = (Button)my_view.findViewById( bt );
            btn.setOnClickListener( new Button.OnClickListener() {
                public void onClick(View v) {
                    click_type( v );
                }
            });
        }
        final Button type_one = (Button)my_view.findViewById( R.id.type_one );
        type_one.setOnClickListener( new Button.OnClickListener() {
            public void onClick(View v) {
                click_type_one( (Button)v );
            }
        });

        final ImageButton shosai = (ImageButton)my_view.findViewById( R.id.shosai_click );
        shosai.setOnClickListener( new Button.OnClickListener() {
            public void onClick(View v) {
                shosai_click( (ImageButton)v );
            }
        });
    }

    public void click_day( View v )
    {
        // Re-enables all five buttons in the accent colour, then disables the tapped one and turns
        // it white, so the disabled button marks the selection.
        final int [] btn_dt = { R.id.day0,R.id.day1,R.id.day2,R.id.day3,R.id.day4 };
        for( int i = 0; i < btn_dt.length; i++ )
        {

            Button btn = (Button)my_view.findViewById( btn_dt[ i ]);
            btn.setEnabled( true );
            btn.setTextColor( Color.rgb( 118, 196, 199 ));
        }
        final Button cl_bt = (Button) v;
        cl_bt.setEnabled( false );
        cl_bt.setTextColor( Color.WHITE );

        // The tag must parse as an int in 0-4, because it indexes day_max and the label array in
        // draw_graph.
        day_mode = Integer.parseInt( v.getTag().toString() );

        draw_graph();
    }
    /**
     * Builds one entry per day for the day_max[day_mode] days ending at yyyy/MM/dd, sums count and
     * calories for each from traning_timestamp, updates the two totals, and repaints the graph
     * image.
     */
    public void draw_graph()
    {
        final Calendar objCalendar = Calendar.getInstance();
        objCalendar.clear();
        objCalendar.set( yyyy,MM,dd );
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        // For a year, the span is measured as the exact day count between the same date one year
        // earlier and the end date; for example, an end of 2024-03-15 gives 366 because February
        // 29 falls inside.
        if( day_mode == 4 ) // year
        {
            final Calendar before_calendar = Calendar.getInstance();
            before_calendar.clear();
            before_calendar.set( yyyy-1,MM,dd );
            final long diff = ( objCalendar.getTimeInMillis()-before_calendar.getTimeInMillis())/1000/60/60/24;

            day_max[ day_mode ] = (int)diff;

            // The start is moved back by the full span because the loop adds one day before it
            // formats each date. For day_mode 1 with an end of 2024-03-05, it starts at Feb 24 and
            // produces Feb 25 through Mar 5, ten dates.
            objCalendar.add( Calendar.DAY_OF_MONTH,-day_max[ day_mode ] );
        }
        else
            objCalendar.add( Calendar.DAY_OF_MONTH,-day_max[ day_mode ] );
        final String []date = new String[ day_max[ day_mode ]];
        final int []cal = new int[ day_max[ day_mode ]];
        final int []kaisu = new int[ day_max[ day_mode ]];
        final SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
        // A null selection makes query apply no WHERE clause, so mode 99 adds up every training
        // mode.
        String target_sql = " traning_mode = " + type_mode;
        if( type_mode == 99 ) // all 99
        {
            target_sql = null;
        }
        float l_cal = 0.0f;
        int l_count = 0;
        for( int i = 0; i < date.length; i++ )
        {
            objCalendar.add( Calendar.DAY_OF_MONTH,1 );
            date[ i ] = sdf.format( objCalendar.getTime());

            // Grouping by time_group with a HAVING on the formatted date returns at most one row,
            // the day's totals; column 1 is the count sum and column 2 the calorie sum.
            final Cursor c = db.query(
                    "traning_timestamp",                       //SELECT句のテーブル名を指定
                    new String[] { "time_group", "sum(traning_count)", "sum(traning_cal)" },	//カラム名のリスト
                    target_sql,										//グループ化する前に選択する条件
                    null,										//グループ化する前の条件にプレースホルダを使用していた場合に値を渡す
                    "time_group",									//グループ化する列名
                    "time_group = '" + date[ i ] + "'",			//グループ集計そのものに対する制限
                    null										//結果に対して並べ替えする列名
            );
            c.moveToFirst();
            cal[ i ] = 0;
            kaisu[ i ] = 0;
            if (!c.isAfterLast()) {
                // Calories per day are cut to an int for the graph, while l_cal adds up the
                // unrounded floats for the total text.
                cal[ i ] = (int)c.getFloat( 2 );
                kaisu[ i ] = c.getInt( 1 );
                l_cal += c.getFloat( 2 );
                l_count += c.getInt( 1 );
            }
            c.close();
        }
        db.close();
        // Label order must match the day_max indexes, since both are indexed by day_mode.
        final String []day = new String[ 5 ];
        day[ 0 ] = getString( R.string.day_5 );
        day[ 1 ] = getString( R.string.day_10 );
        day[ 2 ] = getString( R.string.day_30 );
        day[ 3 ] = getString( R.string.day_180 );
        day[ 4 ] = getString( R.string.day_year );

        TextView kaisu_txt = (TextView)my_view.findViewById( R.id.shosai_kaisu );
        kaisu_txt.setText( l_count + getString( R.string.kaisu ) + "/" + day[ day_mode ] );

        TextView cal_txt = (TextView)my_view.findViewById( R.id.shosai_cal );
        cal_txt.setText( String.format( "%.1f",l_cal ) + getString( R.string.kcal ) + "/" + day[ day_mode ] );

        // Scales a 640-wide reference layout to the display width; the bitmap height of 440 times
        // that factor keeps the same proportion.
        final float per = TitleActivity.g_disp_w / 640;
        final Bitmap bitmap = Bitmap.createBitmap( (int)TitleActivity.g_disp_w, (int)(440 * per), Bitmap.Config.RGB_565);
        final Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        final Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth( 1 );
        paint.setStyle(Paint.Style.FILL );
        paint.setAntiAlias(true);

        // The last draw_graph argument and the zero origin are passed through unchanged to
        // GraphView, which draws into the canvas backed by the bitmap above.
        final GraphView graph_view = new GraphView( getActivity(),0,0,bitmap.getWidth(),bitmap.getHeight(),per );
        graph_view.draw_graph( canvas,paint,date,cal,kaisu,0 );

        final ImageView graph = (ImageView)my_view.findViewById( R.id.graph_image );
        graph.setImageBitmap( bitmap );
    }

    public void click_type( View v )
    {
        // Uses the same selection display as click_day; type_one is not in this list, so a
        // type_one that click_type_one disabled stays disabled.
        final int [] btn_dt = { R.id.type_all,R.id.type2,R.id.type3,R.id.type4,R.id.type5 };
        for( int i = 0; i < btn_dt.length; i++ )
        {
            final Button btn = (Button)my_view.findViewById( btn_dt[ i ]);
            btn.setEnabled( true );
            btn.setTextColor( Color.rgb( 118, 196, 199 ));
        }
        final Button cl_bt = (Button) v;
        cl_bt.setEnabled( false );
        cl_bt.setTextColor( Color.WHITE );

        type_mode = Integer.parseInt( v.getTag().toString() );
        // Choosing "all" hides the exercise sub-menu and re-enables type_one, so the sub-menu only
        // stays open while one specific type is in use.
        if( type_mode == 99 )
        {
            View excersize_menu = my_view.findViewById( R.id.excersize_menu );
            excersize_menu.setVisibility( View.GONE );

            Button btn = (Button)my_view.findViewById( R.id.type_one );
            btn.setEnabled( true );
            btn.setTextColor( Color.rgb( 118, 196, 199 ));
        }

        draw_graph();
    }

    // 部位別運動の「選択中」をクリック
    private void click_type_one( Button click_btn )
    {
        // Opens the exercise sub-menu, clears the "all" selection and marks this button as the
        // selected one.
        View excersize_menu = my_view.findViewById( R.id.excersize_menu );
        excersize_menu.setVisibility( View.VISIBLE );

        Button btn = (Button)my_view.findViewById( R.id.type_all );
        btn.setEnabled( true );
        btn.setTextColor( Color.rgb( 118, 196, 199 ));

        click_btn.setEnabled( false );
        click_btn.setTextColor( Color.WHITE );

        // Selects type2 by default through click_type, which sets type_mode from its tag and
        // redraws.
        Button fukkin = (Button)my_view.findViewById( R.id.type2 );
        click_type( fukkin );
    }

    public void right_click()
    {
    //12月の場合
        final Calendar objCalendar = Calendar.getInstance();
        objCalendar.clear( );
        // Setting day 1 before adding a month avoids overflow such as Jan 31 plus one month;
        // Calendar carries the year, so December plus one becomes January of the next year.
        objCalendar.set( yyyy,MM,1 );
        objCalendar.add( Calendar.MONTH,+1 );
        yyyy = objCalendar.get( Calendar.YEAR );
        MM = objCalendar.get( Calendar.MONTH );
        // Only the grid is rebuilt here; the graph keeps its old end date until a day is tapped.
        set_calendar();
    }
    public void left_click()
    {
    //1月の場合
        final Calendar objCalendar = Calendar.getInstance();
        objCalendar.clear( );
        objCalendar.set( yyyy,MM,1 );
        objCalendar.add( Calendar.MONTH,-1 );
        yyyy = objCalendar.get( Calendar.YEAR );
        MM = objCalendar.get( Calendar.MONTH );
        set_calendar();
    }
    /**
     * Empty cells carry tag "-1" and are ignored; otherwise the tapped day becomes the
     * graph's end date.
     */
    public void cal_click( View v )
    {
        // Cells that have never been tagged are ignored, as well as the "-1" cells.
        if( v.getTag() == null )
            return;
        final int tag = Integer.parseInt( v.getTag().toString() );
        if( tag == -1 )
            return;

        // yyyy and MM already point at the displayed month, so the tapped day becomes a full end
        // date in that month.
        dd = tag;

        draw_graph();
    }
    public void make_calendar( String yyyyMM )
    {
        // Expects at least six characters, with characters 0-3 as the year and 4-5 as a 1-based
        // month, which becomes 0-11.
        yyyy = Integer.parseInt( yyyyMM.substring( 0,4 ));
        MM = Integer.parseInt( yyyyMM.substring( 4,6 )) - 1;
        set_calendar();
    }

    /**
     * Returns true if any row in traning_timestamp, of any training mode, has this yyyyMMdd as
     * time_group; it opens and closes the database on each call.
     */
    private boolean check_hanamaru( String yyyyMMdd )
    {
        final SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
        final Cursor c = db.query(
                "traning_timestamp",                       //SELECT句のテーブル名を指定
                new String[] { "time_group", "traning_count", "traning_cal" },	//カラム名のリスト
                null,										//グループ化する前に選択する条件
                null,										//グループ化する前の条件にプレースホルダを使用していた場合に値を渡す
                "time_group",									//グループ化する列名
                "time_group = '" + yyyyMMdd + "'",			//グループ集計そのものに対する制限
                null										//結果に対して並べ替えする列名
        );
        c.moveToFirst();
        if (!c.isAfterLast()) {
            c.close();
            db.close();
            return true;
        } else {
            c.close();
            db.close();
            return false;
        }
    }

    /**
     * Toggles the detail panel and swaps the arrow icon so it matches the new visibility.
     */
    public void shosai_click( ImageButton v )
    {
        View shosai = my_view.findViewById( R.id.shosai );
        if( shosai.getVisibility() == View.GONE ) {
            shosai.setVisibility( View.VISIBLE );
            v.setImageResource( R.drawable.p_010 );
        }
        else {
            shosai.setVisibility( View.GONE );
            v.setImageResource( R.drawable.p_010_1 );
        }
    }

    /**
     * Fills the 6x7 grid for yyyy/MM: header texts, blank cells before the 1st, numbered cells
     * with a mark when check_hanamaru finds records, and "-1" tags on cells that are not shown.
     */
    private void set_calendar()
    {
    //表示する月のカレンダーを設定
        final Calendar objCalendar = Calendar.getInstance();
        objCalendar.clear();
        objCalendar.set( yyyy,MM,1 );

        final TextView text_year = (TextView)my_view.findViewById( R.id.year );
        text_year.setText( yyyy + "" );

        final TextView text_month = (TextView)my_view.findViewById( R.id.month );
        text_month.setText( (MM+1) + "" );

        final TextView text_month_of_eng= (TextView)my_view.findViewById( R.id.month_eng );
        text_month_of_eng.setText( month_of_year[ MM ] );
        // Calendar.DAY_OF_WEEK counts Sunday as 1, so subtracting 2 puts Monday at 0 and Sunday
        // becomes -1, which is mapped to 6. For March 2024 the 1st is a Friday (6), which gives
        // offset 4, so cells 0-3 stay blank.
        final int week_day = objCalendar.get( Calendar.DAY_OF_WEEK );
        int jp_week_day = week_day - 2;
        if( jp_week_day == -1 ) jp_week_day = 6;

        int count = 1;
        for( int j = 0; j < 6; j++ ) {
            for (int i = 0; i < 7; i++) {
                day_map[j][i] = "";
                // Cell views are looked up by the resource names "cal0" to "cal41", so the layout
                // must define all 42 of them as HanaButton.
                final HanaButton bt = (HanaButton) my_view.findViewById( getResources().getIdentifier("cal" + ( j * 7 + i ), "id", getActivity().getPackageName()));
                bt.setText("");
                bt.setOnClickListener( cal_click );
                // 空日に対する処理
                if (j*7+i < jp_week_day )
                {
                    // A "-1" tag makes cal_click ignore the cell, and the mark is cleared because
                    // the view may still show a previous month.
                    bt.setTag( "-1" );
                    bt.set_hanamaru( false );

                    continue;
                }
                // カレンダー作成して月末
                final String day = String.format( "%04d%02d%02d",yyyy,MM+1,count );
                // Every month has days 1-28, so these need no check; from day 29 on, a cell is
                // shown only if A_PointSystem.checkDate accepts the yyyyMMdd string.
                if( count > 0 && count < 29 ) {
                    day_map[j][i] = String.format("%2d", count);
                    bt.setText("" + count);
                    bt.setTag( "" + count );
                    bt.set_hanamaru( check_hanamaru(day));
                    count++;
                }
                else {
                    if( A_PointSystem.checkDate( day ))
                    {
                        day_map[j][i] = String.format("%2d", count);
                        bt.setText("" + count);
                        bt.setTag( "" + count );
                        bt.set_hanamaru( check_hanamaru(day));
                        count++;
                    }
                    else
                    {
                        bt.setTag( "-1" );
                        bt.set_hanamaru( false );

                        // count goes up on rejected cells as well, so after the first rejected
                        // date every later cell is also past the end of the month.
                        count++;
                        continue;
                    }
                }
            }
        }
    }
}

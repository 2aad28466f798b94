/*
 * Draws one month as a Monday-first calendar on a SurfaceView. make_calendar turns a yyyyMM string
 * into yyyy and zero-based MM, set_calendar fills day_map from them, and on_draw paints the grid,
 * day numbers, two arrow buttons and the month header. All coordinates are for a 640-wide design
 * scaled by g_per. Creating or resizing the surface redraws through doDraw, and a finger lifted on
 * an arrow button moves one month, refills day_map and redraws.
 */
package jp.torbetra.nensho;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Calendar;

public class CalenderView extends SurfaceView {

	Paint paint = new Paint();
	int yyyy;
	int MM;
	/**
	 * Text for each cell as [row][column], blank where no day is shown.
	 */
	String day_map[][] = new String[7][7];
	ViewButton prev_button;
	ViewButton next_button;
	String month_of_year[] = {"January","February","March","April","May","June",
							"July","August","September","October","November","December"};

	/**
	 * Display width over 640; on a 1080-pixel display it is 1.6875.
	 */
	float g_per;

	public CalenderView(Context context, AttributeSet attrs){
		super(context, attrs);
		
		getHolder().addCallback(new SurfaceHolder.Callback(){
			public void surfaceDestroyed(SurfaceHolder holder) {
			}
			public void surfaceCreated(SurfaceHolder holder) {
				doDraw(holder);
			}
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height){
				doDraw(holder);
			}
		});
		
		setFocusable(true);

		g_per=TitleActivity.g_disp_w/640f;
		make_calendar("201308");
		// prev_button sits at the left edge (x 8) and steps back one month; next_button sits at x
		// 568 and steps forward.
		prev_button = new ViewButton(3,"",(int)(28*g_per),
				Color.rgb(0x0a,0x7b,0xff),Color.WHITE,8*g_per,10*g_per,64*g_per,64*g_per,true,(int)(10*g_per));
		next_button = new ViewButton(4,"",(int)(28*g_per),
				Color.rgb(0x0a,0x7b,0xff),Color.WHITE,568*g_per,10*g_per,64*g_per,64*g_per,true,(int)(10*g_per));
	}
	
	/**
	 * lockCanvas gives null while the surface is unavailable, and then nothing is drawn; otherwise
	 * finally posts the canvas back even if drawing throws.
	 */
	private void doDraw(SurfaceHolder holder){
		Canvas canvas=holder.lockCanvas();
		if(canvas!=null){
			try{
				on_draw(canvas);
			}finally{
				if(canvas!=null){
					holder.unlockCanvasAndPost(canvas);
				}
			}
		}
	}
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension((int)TitleActivity.g_disp_w, (int)TitleActivity.g_disp_w);
	}

	/**
	 * Needs six leading digits: "201308" gives yyyy 2013 and MM 7, while a shorter or non-numeric
	 * string throws.
	 */
	public void make_calendar(String yyyyMM){
		yyyy = Integer.parseInt(yyyyMM.substring(0, 4));
		MM = Integer.parseInt(yyyyMM.substring(4,6))-1;
		
		set_calendar();
	}
	/**
	 * Fills all 49 cells; from the first day's column onward day advances on every cell, and a
	 * number is written only when A_PointSystem.checkDate accepts the yyyyMMdd string.
	 */
	private void set_calendar(){
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(yyyy,MM,1);
        int week_day = calendar.get(Calendar.DAY_OF_WEEK);
        // 月曜始まりの列位置に合わせる（日曜は最終列）
        week_day -= 2;
        // DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so Sunday's -1 wraps to column 6; 1 August
        // 2013, a Thursday, gives 5 - 2 = 3.
        if(week_day==-1) week_day=6;
        int day=1;
        for(int wi=0;wi<7;wi++)
	        for(int wk=0;wk<7;wk++){
	        	day_map[wi][wk]="";
	        	if((wi*7+wk)>=week_day){
	        		if(A_PointSystem.checkDate(String.format("%04d%02d%02d",yyyy,(MM+1),day))){
	        			day_map[wi][wk]=String.format("%2d", day);
	        		}
		        	day++;
	        	}
	        }

	}
	
	/**
	 * Seven cells of 89.14 starting at x 8 end near x 632 of the 640-wide design.
	 */
	private void on_draw(Canvas canvas){
		canvas.drawColor(0xffffffff);

		float vx = 8*g_per, vy = 86*g_per;
		float wx = 89.14f*g_per, wy = 78*g_per;

        paint.setColor(Color.rgb(0x0a, 0x7b, 0xff));
        paint.setStrokeWidth(1.5f*g_per);
        paint.setStyle(Style.STROKE);
    	canvas.drawRect(vx, vy, vx+7*wx, vy+7*wy, paint);
		paint.setStrokeWidth(1*g_per);
	    for(int wi=1;wi<7;wi++){
	    	canvas.drawLine(vx+wi*wx, vy, vx+wi*wx, vy+7*wy, paint);
	    }
	    for(int wk=1;wk<7;wk++){
	    	canvas.drawLine(vx, vy+wk*wy, vx+7*wx, vy+wk*wy,paint);
	    }
        for(int wi=0;wi<7;wi++)
	        for(int wk=0;wk<7;wk++){
	            paint.setStyle(Style.FILL_AND_STROKE);
	            paint.setAntiAlias(true);
	            if(wk!=6) paint.setColor(0xff888888);
	            else paint.setColor(Color.rgb(0xff, 0x80, 0x80));
	            paint.setTextSize(38*g_per);
	            // Set on every draw: the header below leaves the shared paint CENTER-aligned.
	            paint.setTextAlign(Paint.Align.CENTER);
	            canvas.drawText(day_map[wi][wk], vx + wk*wx+wx/1.8f, vy + (wi+1)*wy + wy/2, paint);
	        }
	    
	    prev_button.draw(canvas,paint);
	    next_button.draw(canvas,paint);
	    
        paint.setTextSize(32*g_per);
		FontMetrics fm = paint.getFontMetrics();
	    // Negated half of ascent plus descent shifts the baseline, so text of the size just set is
	    // centred vertically on y 60.
	    float center_y = (-1)*(fm.ascent + fm.descent)/2;
        paint.setColor(Color.rgb(0x0a, 0x7b, 0xff));
        paint.setStyle(Style.FILL_AND_STROKE);
        paint.setTextAlign(Paint.Align.RIGHT);
        // The month name ends at x 280 and the year starts at x 360, framing the large month
        // number centred at x 320.
        canvas.drawText(month_of_year[MM],280*g_per, 60*g_per + center_y, paint);
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(""+yyyy,360*g_per, 60*g_per + center_y, paint);

        paint.setTextSize(64*g_per);
        fm = paint.getFontMetrics();
        center_y = (-1)*(fm.ascent + fm.descent)/2;
        paint.setColor(Color.rgb(0x2a, 0x9b, 0xff));
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(""+(MM+1),320*g_per, 60*g_per + center_y, paint);
	}
    @Override
    public void onDraw(Canvas canvas){
    	super.onDraw(canvas);
		on_draw(canvas);
    }

	/**
	 * Returning true keeps the gesture's later events, including ACTION_UP, coming to this view.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		
		switch(event.getAction()){
		case MotionEvent.ACTION_UP:
			check_day_button(x,y);
			break;
		}
		return true;
	}
	/**
	 * Calendar.add carries across years, so stepping back from January 2014 (MM 0) gives December
	 * 2013 (MM 11) before day_map is rebuilt.
	 */
	private void check_day_button(float x,float y){
		if(prev_button.isPointInside(x, y)){

            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(yyyy,MM,1);
            calendar.add(Calendar.MONTH, -1);
    		yyyy = calendar.get(Calendar.YEAR);
    		MM = calendar.get(Calendar.MONTH);
    		set_calendar();

			doDraw(getHolder());
		}
		if(next_button.isPointInside(x, y)){

            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(yyyy,MM,1);
            calendar.add(Calendar.MONTH, 1);
    		yyyy = calendar.get(Calendar.YEAR);
    		MM = calendar.get(Calendar.MONTH);
    		set_calendar();

			doDraw(getHolder());
		}
	}
}

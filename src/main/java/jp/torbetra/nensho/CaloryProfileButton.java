/*
 * Shows two ViewButtons in a strip 64 design units high. When a finger lifts on one, that button
 * is enabled and the other disabled, a thread waiting on the parent view is woken, and the strip
 * is redrawn. Sizes are scaled by g_per, the display width over 640.
 */
package jp.torbetra.nensho;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class CaloryProfileButton extends SurfaceView {

	Paint paint = new Paint();
	ViewButton[] button = new ViewButton[2];
	String[] txt = {"ユーザープロフィール","カレンダー＆統計"};

	float g_per;

	public CaloryProfileButton(Context context, AttributeSet attrs){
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
		// The two buttons differ only in id, label and x argument, 8 versus 320 design units.
		button[0]=new ViewButton(0,txt[0],(int)(28*g_per),Color.rgb(0x0a,0x7b,0xff),Color.WHITE,8*g_per,0*g_per,312*g_per,64*g_per,true,(int)(10*g_per));
		button[1]=new ViewButton(1,txt[1],(int)(28*g_per),Color.rgb(0x0a,0x7b,0xff),Color.WHITE,320*g_per,0*g_per,312*g_per,64*g_per,true,(int)(10*g_per));
	}
	
	private void doDraw(SurfaceHolder holder){
		Canvas canvas=holder.lockCanvas();
		if(canvas!=null){
			try{
			    canvas.drawColor(0xffffffff);
			    paint.setStrokeWidth(1*g_per);
			    button[0].draw(canvas,paint);
			    button[1].draw(canvas,paint);
			}finally{
				if(canvas!=null){
					holder.unlockCanvasAndPost(canvas);
				}
			}
		}
	}
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension((int)TitleActivity.g_disp_w, (int)(64*g_per));
	}

    @Override
    public void onDraw(Canvas canvas){
    	super.onDraw(canvas);
		canvas.drawColor(0xffffffff);
	    paint.setStrokeWidth(1*g_per);
	    button[0].draw(canvas,paint);
	    button[1].draw(canvas,paint);
    }

	/**
	 * Only ACTION_UP acts; returning true keeps the rest of the gesture coming to this view.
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
	 * The first button that contains the point wins; a lift outside both buttons does nothing.
	 */
	private void check_day_button(float x,float y){
		for(int bi=0;bi<2;bi++){
			if(button[bi].isPointInside(x, y)){
				not_disable_day_button(bi);
				break;
			}
		}
	}
    private void not_disable_day_button(int no){
        for(int bi=0;bi<2;bi++){
        	button[bi].setEnabled(bi==no);
        	// This runs once per loop pass, so the parent's monitor is notified twice per
        	// selection; it only has an effect if a thread is blocked in wait() on that same
        	// parent object.
        	synchronized(getParent()){ getParent().notify(); }
        }
		doDraw(getHolder());
    }	
}

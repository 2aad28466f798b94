/*
 * Draws a dual-axis line chart onto a Canvas supplied by the caller. The chart has a grid of 4
 * columns by 3 rows, calorie labels on the left in gray, count labels on the right in teal, up to
 * five date labels underneath, and one or both data lines. draw_graph is the entry point: it
 * stores the dates, finds the maximum of each series, draws the frame, then resets the two shared
 * Path fields and draws the lines chosen by type. Every coordinate is offset by x and y and scaled
 * by g_per; the width and height given to the constructor are not stored.
 */
package jp.torbetra.nensho;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Path;

public class GraphView {
	public GraphView(Context context, float _x, float _y, float _width, float _height,float per) {
		g_context = context;
		x = _x;
		y = _y;
		g_per = per;
	}

	private Context g_context;

	private float x;
	private float y;
	private float g_per;
	/**
	 * Axis maxima set by draw_graph; both the labels and the vertical scaling of the lines read
	 * them.
	 */
	private int calory = 0;
	private int kaisu = 0;

	private void draw(Canvas canvas, Paint paint,int type) {
		// 背景をクリア
		canvas.drawColor(Color.WHITE);


		// テキストの開始位置
		float vx = x + (85 * g_per);
		// The grid starts 85 and 86 units from (x, y), and its cells are 120 by 100 units, so the
		// grid spans 480 by 300 units.
		float vy = y + (86 * g_per);
		float wx = 120 * g_per;
		float wy = 100 * g_per;

		paint.setColor(Color.GRAY);

		// 外側の四角
		paint.setStrokeWidth((float) (1.5 * g_per));
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(vx, vy, vx + (4 * wx),
				vy + (3 * wy), paint);

		paint.setStrokeWidth(1 * g_per);
		for (int i = 1; i < 3; i++) {
			canvas.drawLine(vx, vy + (i * wy), vx + (4 * wx), vy + (i * wy),
					paint);
		}
		paint.setStyle(Paint.Style.FILL_AND_STROKE);

		paint.setTextSize(22 * g_per);
		// 文字列の高さの取得
		FontMetrics fm = paint.getFontMetrics();
		// Added to a y position so that text is centred on that line rather than sitting on it.
		float text_height = -1 * (fm.ascent + fm.descent) / 2;


		// ■カロリー部分
		paint.setTextAlign(Align.CENTER);

		canvas.drawText(g_context.getString(R.string.graph_cal), vx + (64 * g_per), vy - (32 * g_per) + text_height,
				paint);
		// Integer division sets the label step. Example: calory 250 gives a step of 83 and the
		// labels 250, 167, 84 and 0.
		int calory_seed = Math.round(calory / 3);

		paint.setTextAlign(Align.RIGHT);
		paint.setColor(Color.GRAY);

		for (int i = 0; i < 4; i++) {
			if (i != 3) {
				canvas.drawText(String.format("%5d", calory - (calory_seed * i)), vx
						- (8 * g_per), vy + (i * wy) + text_height, paint);
			} else {
				// The bottom label is a fixed zero padded to the width of %5d.
				canvas.drawText("    0", vx - (8 * g_per), vy
						+ (i * wy) + text_height, paint);
			}
		}


		// ■回数部分
		paint.setColor(Color.rgb(0, 158, 150));
		canvas.drawText(g_context.getString(R.string.kaisu), vx + (4 * wx), vy - (32 * g_per)
				+ text_height, paint);

		int kaisu_seed = Math.round(kaisu / 3);
		paint.setTextAlign(Align.LEFT);
		paint.setColor(Color.rgb(0, 158, 150));
		for (int i = 0; i < 4; i++) {
			if (i != 3) {
				canvas.drawText((kaisu - (kaisu_seed * i)) + "", vx
						+ (4 * wx) + (8 * g_per), vy + (i * wy) + text_height,
						paint);
			} else {
				canvas.drawText("0", vx + (4 * wx) + (8 * g_per), vy
						+ (i * wy) + text_height, paint);
			}
		}


		// ■日付部分
		paint.setColor(Color.DKGRAY);
		paint.setTextAlign(Align.CENTER);
		String[] day_pickup = new String[5];

		// Exactly five dates are used as given; otherwise the first, middle and last go under
		// columns 0, 2 and 4, and the empty strings in 1 and 3 are skipped. Example: 30 dates use
		// indices 0, 15 and 29.
		if(day_txt.length==5){
			day_pickup = day_txt;
		}else{
			day_pickup[0] = day_txt[0];
			day_pickup[1] = "";
			day_pickup[2] = day_txt[day_txt.length/2];
			day_pickup[3] = "";
			day_pickup[4] = day_txt[day_txt.length-1];
		}

		for(int i = 0;i<5;i++){
			if(!day_pickup[i].equals("")){
				String date = day_pickup[i];
				// Prints characters 4 and 5, a slash, then everything from character 6 onward.
				canvas.drawText(date.substring(4).substring(0,2)+"/"+date.substring(4).substring(2), vx + (i * wx),
						vy + (3 * wy) + text_height+(32 * g_per), paint);
			}
		}
	}
	String[] day_txt = null;
	public void draw_graph(Canvas canvas, Paint paint,String[] date,int[] cal,int[] kaisu,int type){
		day_txt = date;
		// Axis maxima are taken before draw() because the labels use them. If every value is 0 or
		// less, the maximum stays 0 and the line lies on the bottom line.
		calory = 0;
		for(int i=0;i<cal.length;i++){
			if(cal[i]>calory){
				calory = cal[i];
			}
		}
		this.kaisu = 0;
		for(int i=0;i<kaisu.length;i++){
			if(kaisu[i]>this.kaisu){
				this.kaisu = kaisu[i];
			}
		}

		// The frame, which first clears the canvas to white, is drawn before the lines so that the
		// lines sit on top.
		draw(canvas,paint,type);

		// The paths are reused fields, so they are reset to keep earlier calls' segments from
		// being drawn again.
		calory_path.reset();
		kaisu_path.reset();
		// Type 0 draws both lines, 1 only calories, 2 to 4 only counts, and any other value draws
		// neither.
		switch(type){
			case 0:
				//全てモード
				draw_calory_line(canvas,paint,cal,date);
				draw_kaisu_line(canvas,paint,kaisu,date);
				break;
			case 1:
				draw_calory_line(canvas,paint,cal,date);
				break;
			case 2:
			case 3:
			case 4:
				draw_kaisu_line(canvas,paint,kaisu,date);
				break;
		}

	}

	Path calory_path = new Path();
	Path kaisu_path = new Path();

	private void draw_calory_line(Canvas canvas, Paint paint,int[] cal,String[] date){
		// テキストの開始位置
		float vx = x + (85 * g_per);
		float vy = y + (86 * g_per);
		// The points span the grid's 4 columns, the first under the first date label and the last
		// under the last. Example: 5 values give per_x 120 * g_per, one per column line.
		float wx = 120 * g_per;
		float wy = 100 * g_per;
		float wwx = wx * 4;
		float wwy = wy * 3;
		float per_x = wwx/(cal.length-1);
		// The series maximum maps to the top of the grid. Example: with calory 250 and g_per 1,
		// per_y is 1.2, so a value of 125 sits 150 units above the bottom.
		float per_y = (calory > 0) ? wwy/calory : 0;
		paint.setColor(Color.GRAY);
		paint.setStrokeWidth(4*g_per);

		for(int i=0;i<cal.length;i++){
			float x = vx+(per_x * i);
			float y = vy+wwy-(per_y*cal[i]);
			if(date.length<180) {//	表示する線の数が180以上なら点は非表示

				if (cal[i] > 0) {//0より大きい値なら点を表示

					canvas.drawCircle(x, y, 4 * g_per, paint);
				}
			}
			// The first point starts the path and each later point extends it.
			if(i==0){
				calory_path.moveTo(x, y);
			}else{
				calory_path.lineTo(x, y);
			}
		}
		// Stroke style is set only now so the path is not filled; the circles above use whatever
		// style the paint already had.
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawPath(calory_path, paint);

	}

	private void draw_kaisu_line(Canvas canvas, Paint paint,int[] kaisu,String[] date){
		// テキストの開始位置
		float vx = x + (85 * g_per);
		float vy = y + (86 * g_per);
		float wx = 120 * g_per;
		float wy = 100 * g_per;
		float wwx = wx * 4;
		float wwy = wy * 3;
		float per_x = wwx/(kaisu.length-1);
		// Same scaling as the calorie line, but against the count maximum.
		float per_y = (this.kaisu > 0) ? wwy/this.kaisu : 0;
		paint.setColor(Color.rgb(0, 158, 150));
		paint.setStrokeWidth(4*g_per);

		for(int i=0;i<kaisu.length;i++){
			float x = vx+(per_x * i);
			float y = vy+wwy-(per_y*kaisu[i]);
			if(date.length<180) {//	表示する線の数が180以上なら点は非表示

				if (kaisu[i] > 0) {//0より大きい値なら点を表示

					canvas.drawCircle(x, y, 4 * g_per, paint);
				}
			}
			if(i==0){
				kaisu_path.moveTo(x, y);
			}else{
				kaisu_path.lineTo(x, y);
			}
		}
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawPath(kaisu_path, paint);

	}

}

/*
 * Draws a row of page dots into a bitmap and shows it as this ImageView's image, highlighting the
 * selected index. init_inidicatior stores the settings and draws only once the view has been
 * measured. onSizeChanged runs it again with the stored settings, so a call made before layout
 * still takes effect. draw_indicator redraws for a new selection using the stored size and colors.
 */
package LanvaVan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class KZIndicatorView extends ImageView
{
    private int num = 3;        //PageViewの数
    private float diameter = 10f;  //直径
    private int hide_color = Color.BLACK;    //選択されていない点の色
    private int disp_color = Color.WHITE;    //選択された点の色
    private float width = 0;

    private float height = 0;

    private int select_no = 0;

    /**
     * At 20 or more pages the dots are replaced by a continuous track with a single marker.
     */
    private final int limit = 20;

    public KZIndicatorView(Context context) {
        super(context);
    }
    public KZIndicatorView(Context context, AttributeSet attrs)  {
        super(context, attrs);
    }
    public KZIndicatorView(Context context, AttributeSet attrs, int defStyle)  {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Zero sizes are ignored, since a bitmap cannot be created at that size.
        if ((w >= 1) && (h >= 1)) {
            init_inidicatior(num, diameter, hide_color, disp_color, select_no);
        }
    }

    public void init_inidicatior(int _num, float _diameter, int _hide_color, int _disp_color, int _select_no)
    {

        num = _num;
        hide_color = _hide_color;
        disp_color = _disp_color;
        diameter = _diameter;
        select_no = _select_no;

        float w = getMeasuredWidth();
        float h = getMeasuredHeight();

        // A view that has not been measured keeps the new settings but skips drawing.
        if ((w < 1) || (h < 1)) {return;}

        width = w;
        height = h;

        draw_indicator(_select_no);
    }


    /**
     * Centers are spaced evenly between start_x and end_x. With width 100, diameter 10 and num 3,
     * start_x is 6, end_x is 94 and the step is 44, so the dots sit at 6, 50 and 94; a single page
     * gets step 0 and sits at start_x.
     */
    public void draw_indicator(int select_no)
    {
        this.select_no = select_no;
        float y = (height * 0.5f) - (diameter * 0.5f) + 1;
        float start_x = (diameter * 0.5f) + 1;
        float end_x = width - (diameter * 0.5f) - 1;
        float v = (num > 1) ? (end_x - start_x) / (num - 1) : 0;

        Bitmap bitmap = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT);
        Paint paint = new Paint();
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);

        if (limit > num) {
            for (int i = 0; i < num; i++) {
                if (select_no == i) {
                    paint.setColor(disp_color);
                } else {
                    paint.setColor(hide_color);
                }
                canvas.drawCircle(start_x + v * i, y, diameter * 0.5f, paint);
            }
        } else {
            // The track is a line as thick as a dot, with round caps; the selection is then drawn
            // as a round point of the same thickness.
            paint.setStrokeWidth(diameter);
            paint.setColor(hide_color);
            canvas.drawLine(start_x, y, end_x, y, paint);
            paint.setColor(disp_color);
            canvas.drawPoint(start_x + v * select_no, y, paint);
        }
        setImageBitmap(bitmap);
    }
}

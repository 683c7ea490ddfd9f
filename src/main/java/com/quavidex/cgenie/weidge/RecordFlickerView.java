/*
 * Draws a row of 15 vertical bars centered in the view, each bar's half-length set by one entry of
 * data. Index 7 is the center bar, and indexes 6 down to 0 and 8 up to 14 fan out to the left and
 * right. drawLineUpdate swaps in a new array and requests a redraw, and initData resets every
 * level to 1.
 */
package com.quavidex.cgenie.weidge;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.quavidex.cgenie.R;

public class RecordFlickerView extends View {
    public static final String TAG = RecordFlickerView.class.getSimpleName();

    private Paint mFillPaint;

    /**
     * Bar levels, read at indexes 0 to 14; any array given to drawLineUpdate or setData needs at
     * least 15 entries.
     */
    private int[] data = new int[15];

    public RecordFlickerView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public RecordFlickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public RecordFlickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }


    /**
     * 初始化
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.RecordFlickerView, defStyleAttr, 0);
        // Color and stroke width come from the flickerColor and flickerStrokeWidth attributes,
        // with colorPrimary and recordflicker_strokewidth_default as defaults.
        int color = a.getColor(R.styleable.RecordFlickerView_flickerColor,
                ContextCompat.getColor(context, R.color.colorPrimary));

        float strokeWidth = a.getDimension(R.styleable.RecordFlickerView_flickerStrokeWidth,
                context.getResources().getDimension(R.dimen.recordflicker_strokewidth_default));

        // Recycling returns the TypedArray for reuse, so it must come after both reads.
        a.recycle();

        // Set up the fill paint
        mFillPaint = new Paint();
        mFillPaint.setAntiAlias(true);
        mFillPaint.setStrokeWidth(strokeWidth);
        mFillPaint.setColor(color);

        // Round caps extend each bar by half the stroke width past its end points, giving the bars
        // rounded ends.
        mFillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mFillPaint.setStrokeCap(Paint.Cap.ROUND);
        // Every level starts at 1, so an idle view draws short bars of 2 steps on each side of
        // center instead of nothing.
        for(int i = 0 ; i < data.length; i++){
            data[i] = 1;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawLine(canvas);
    }

    /**
     * Stores the array itself, not a copy; postInvalidate lets this be called from any thread.
     */
    public void drawLineUpdate(int[] data){
        this.data = data;
        postInvalidate();
    }

    private void drawLine(Canvas canvas){
        // The canvas is in the view's own coordinates: the bars start at its origin, not at its
        // place in the parent.
        float viewX = 0;
        float viewY = 0;
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();

        // Integer step unit. Example: height 300 gives h 10, so level 4 spans 5*5 px each side of
        // center. Levels of 30 and above are capped at 150 px each side, the full height. An odd h
        // loses its half, since h/2 is integer.
        int h = measuredHeight/30;

        if (data[7] >= 30){
            canvas.drawLine(viewX + measuredWidth/2, viewY + measuredHeight/2 - h/2*30,
                    viewX + measuredWidth/2, viewY + measuredHeight/2 + h/2*30, mFillPaint);
        }else {
            canvas.drawLine(viewX + measuredWidth/2, viewY + measuredHeight/2 - h/2*(data[7]+1),
                    viewX + measuredWidth/2, viewY + measuredHeight/2 + h/2*(data[7]+1), mFillPaint);
        }
        // Bars sit width/20 apart: a width of 400 gives 20 px, placing the bars from x = 60 to 340
        // around the center at 200.
        int difX = measuredWidth / 20;
        // Each pass draws the pair at the same distance from center: pass i uses data[6 - i] on
        // the left and data[8 + i] on the right.
        for (int i = 0; i < 7; i++) {

            if (data[7 - (i+1)] >= 30){
                canvas.drawLine(measuredWidth/2 - difX*(i+1), viewY + measuredHeight/2 - h/2*30,
                        measuredWidth/2 - difX*(i+1), viewY + measuredHeight/2 + h/2*30, mFillPaint);
            }else {
                canvas.drawLine(measuredWidth/2 - difX*(i+1), viewY + measuredHeight/2 - h/2*(data[7 - (i+1)]+1),
                        measuredWidth/2 - difX*(i+1), viewY + measuredHeight/2 + h/2*(data[7 - (i+1)]+1), mFillPaint);
            }

            if (data[7 + (i+1)] >= 30){
                canvas.drawLine(measuredWidth/2 + difX*(i+1), viewY + measuredHeight/2 - h/2*30,
                        measuredWidth/2 + difX*(i+1), viewY + measuredHeight/2 + h/2*30, mFillPaint);
            }else {
                canvas.drawLine(measuredWidth/2 + difX*(i+1), viewY + measuredHeight/2 - h/2*(data[7 + (i+1)]+1),
                        measuredWidth/2 + difX*(i+1), viewY + measuredHeight/2 + h/2*(data[7 + (i+1)]+1), mFillPaint);
            }
        }
    }

    public int[] getData() {
        return data;
    }

    /**
     * Unlike drawLineUpdate, this does not request a redraw.
     */
    public void setData(int[] data) {
        this.data = data;
    }
    /**
     * Writes 1 into the array currently held, which may be the caller's array from setData or
     * drawLineUpdate.
     */
    public void initData(){
        for(int i = 0 ; i < data.length; i++){
            data[i] = 1;
        }
        postInvalidate();
    }
}

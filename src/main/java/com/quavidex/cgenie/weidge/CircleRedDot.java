/*
 * Draws a filled, anti-aliased circle in the red_menu color, with the circlereddot dimension as
 * its radius.
 */
package com.quavidex.cgenie.weidge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.quavidex.cgenie.R;

public class CircleRedDot extends View {
    private Paint mFillPaint;
    private float dimension;

    public CircleRedDot(Context context) {
        super(context);
        init(context, null, 0);
    }

    public CircleRedDot(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public CircleRedDot(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        mFillPaint = new Paint();
        mFillPaint.setAntiAlias(true);
        mFillPaint.setColor(ContextCompat.getColor(context, R.color.red_menu));
        mFillPaint.setStyle(Paint.Style.FILL);
        // getDimension returns pixels, so the radius is already scaled for the screen density.
        dimension = context.getResources().getDimension(R.dimen.circlereddot);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Centers the circle at (radius, radius), so it touches the top and left edges; the layout
        // must give the view at least twice the radius each way to show the circle whole.
        canvas.drawCircle(dimension, dimension, dimension, mFillPaint);
    }
}

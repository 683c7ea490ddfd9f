/*
 * Draws the image into an offscreen layer, then draws the subclass's mask bitmap over it with
 * DST_IN. Only image pixels under opaque mask pixels stay visible.
 */
package com.quavidex.cgenie.weidge;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn through a mask: the subclass gives the mask's shape in getBitmap().
 */
public abstract class BaseImageView extends ImageView {

    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BaseImageView(Context context) {
        super(context);
    }

    public BaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract Bitmap getBitmap();

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing is skipped while the view has no size, before any layer is allocated.
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // The separate layer keeps DST_IN from touching what is already on the canvas behind the
        // view. restoreToCount then composites the masked result back.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.onDraw(canvas);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(getBitmap(), 0, 0, maskPaint);
        canvas.restoreToCount(layer);
    }
}

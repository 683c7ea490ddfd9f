/*
 * Paints a background and a centre circle coloured by state. In the listening state, a translucent
 * ring around the circle grows with the last level passed to listenRmsDB. Every setter writes a
 * volatile field and calls postInvalidate, so onDraw reads the latest values.
 */
package com.quavidex.cgenie.weidge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The voice indicator: idle, listening (a ring that follows the input level), thinking and
 * speaking. Its methods may be called off the main thread, so they only store state and redraw.
 */
public class VoiceChromeView extends View {
    public static final int IDLE = 0;
    public static final int LISTENING = 1;
    public static final int THINKING = 2;
    public static final int SPEAKING = 3;

    /**
     * The array is indexed by state, so the state constants must stay 0 to 3.
     */
    private static final int[] COLORS = {0xFFB0BEC5, 0xFF2F80ED, 0xFFF2994A, 0xFF2EB872};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private volatile int state = IDLE;
    private volatile boolean defBgColor = true;
    private volatile float rmsDb;

    public VoiceChromeView(Context context) {
        super(context);
    }

    public VoiceChromeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDefBgColor(boolean defBgColor) {
        this.defBgColor = defBgColor;
        postInvalidate();
    }

    public void reset2Idle() {
        setState(IDLE);
    }

    public void startListenting() {
        // Starting to listen clears the previous level, so the ring starts at its base size.
        rmsDb = 0;
        setState(LISTENING);
    }

    public void startThinking() {
        setState(THINKING);
    }

    public void startSpeaking() {
        setState(SPEAKING);
    }

    public void listenRmsDB(float db) {
        rmsDb = db;
        postInvalidate();
    }

    private void setState(int state) {
        this.state = state;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(defBgColor ? Color.WHITE : 0xFFF5F7FA);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The base radius is half of the smaller half-dimension. For example, 200×100 gives cx
        // 100, cy 50 and r 25.
        float r = Math.min(cx, cy) * 0.5f;
        paint.setColor(COLORS[state]);
        if (state == LISTENING) {
            // The ring grows with the input level (0..100 dB).
            paint.setAlpha(80);
            // The level, clamped to 0..100, adds up to another quarter of the smaller dimension.
            // At 50 dB in a 200×100 view the ring radius is 25 + 50 × 0.5 × 0.5 = 37.5.
            canvas.drawCircle(cx, cy, r + Math.min(cx, cy) * 0.5f * Math.max(0, Math.min(rmsDb, 100)) / 100f, paint);
            // The alpha is restored before the solid circle, because the paint is shared.
            paint.setAlpha(255);
        }
        canvas.drawCircle(cx, cy, r, paint);
    }
}

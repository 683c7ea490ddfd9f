/*
 * Gives a rounded-rectangle outline sized to the view's current bounds, with the corner radius
 * fixed at construction.
 */
package com.quavidex.cgenie.utils;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * A rounded-rectangle outline over the whole view.
 */
public class RoundViewOutlineProvider extends ViewOutlineProvider {

    /**
     * In pixels, as Outline.setRoundRect takes it.
     */
    private final float radius;

    public RoundViewOutlineProvider(float radius) {
        this.radius = radius;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
    }
}

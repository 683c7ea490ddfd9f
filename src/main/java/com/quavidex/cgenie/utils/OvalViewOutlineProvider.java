/*
 * Gives an oval outline from the view's current width and height, so a square view becomes a
 * circle.
 */
package com.quavidex.cgenie.utils;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * An oval outline over the whole view.
 */
public class OvalViewOutlineProvider extends ViewOutlineProvider {

    @Override
    public void getOutline(View view, Outline outline) {
        outline.setOval(0, 0, view.getWidth(), view.getHeight());
    }
}

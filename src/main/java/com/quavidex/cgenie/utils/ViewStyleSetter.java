/*
 * Clips one wrapped view to a rounded-rectangle or oval outline on API 21 and above, by installing
 * an outline provider and turning on outline clipping.
 */
package com.quavidex.cgenie.utils;

import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.View;

public class ViewStyleSetter {

    private View mView;

    public ViewStyleSetter(View view) {
        mView = view;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void setRound(float radius) {

        mView.setClipToOutline(true);
        mView.setOutlineProvider(new RoundViewOutlineProvider(radius));
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void setOval() {

        mView.setClipToOutline(true);
        mView.setOutlineProvider(new OvalViewOutlineProvider());
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void clearShapeStyle() {

        // Only turns clipping off; the last outline provider stays set.
        mView.setClipToOutline(false);
    }

}

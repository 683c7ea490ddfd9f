package com.quavidex.cgenie.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Base of the plain screens (settings): the content view only.
 */
public abstract class BaseWhiteActivity extends FragmentActivity implements View.OnClickListener {

    protected abstract int getContentView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentView());
    }
}

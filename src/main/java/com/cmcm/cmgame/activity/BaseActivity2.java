/*
 * Fixes the setup order for subclasses: init runs before the layout is set, initView runs after it
 * so views can be found, and loadData runs last, once the views exist.
 */
package com.cmcm.cmgame.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the game centre's screens: setup, then the layout, its views, then the data.
 */
public abstract class BaseActivity2 extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        setContentView(getContentViewRsId());
        initView();
        loadData();
    }

    public abstract int getContentViewRsId();

    public void init() {
    }

    public abstract void initView();

    public abstract void loadData();
}

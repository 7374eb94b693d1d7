/*
 * Bare activity that only runs the base class's creation and sets no layout.
 */
package com.norvinor.website.ui.activity;

import android.os.Bundle;

import com.norvinor.website.util.ui.activity.BaseActivity;

public class TextActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}

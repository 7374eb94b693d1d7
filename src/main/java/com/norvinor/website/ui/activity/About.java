/*
 * Announces the screen with a toast, then fills two text views: the app label read through the
 * package manager, and the version name with a 版本 prefix; it keeps no state and offers no actions.
 */
package com.norvinor.website.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.norvinor.website.R;
import com.norvinor.website.settings.DensityUtils;
import com.norvinor.website.util.ui.activity.BaseActivity;

/**
 * 关于我们：应用名称和版本号
 * <p>
 * Opened from the settings screen.
 */
public class About extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        showToast("关于我们", true);
        ((TextView) findViewById(R.id.tv_about_app_name)).setText(getApplicationInfo().loadLabel(getPackageManager()));
        ((TextView) findViewById(R.id.tv_about_version)).setText("版本 " + DensityUtils.getVersionName(this));
    }
}

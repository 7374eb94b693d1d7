/*
 * Opens a screen for one user-content id and title taken from the intent, delegating the content
 * to UserContentController. A self-rescheduling message 1 on stateHolder calls the controller's
 * page-number hint update once a second. The controller's countdown is cancelled on destroy, and
 * its current page is refreshed on restart.
 */
package com.norvinor.website.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.norvinor.website.R;
import com.norvinor.website.ui.content.UserContentController;
import com.norvinor.website.ui.widget.CustomView.ColorPressChangeTextView;
import com.norvinor.website.util.dialog.UiHelper;
import com.norvinor.website.util.ui.activity.BaseActivity;

public class NewUCContentActivity extends BaseActivity {

    private UserContentController presenter;

    private int ucId;
    private String title;

    public final static String UC_TITLE = "uc_title";
    public final static String UC_ID = "uc_id";
    public final static String EXTRA_RETURNMYDEMAND = "extra_returnmydemand";

    private void initView() {
        presenter = new UserContentController(NewUCContentActivity.this, ucId);
        ColorPressChangeTextView btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard from the search field before finishing.
                EditText text = findViewById(R.id.sidenav_edt_search);
                UiHelper.hideSoftInput(currentActivity, text);
                finish();
            }
        });
        // Id 6 keeps the back button's default text; any other id shows the passed title there.
        if (ucId != 6) {
            btnBack.setText(title);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            presenter.updatePageNumberHint();
            // Removing pending messages before re-posting keeps only one tick queued, so the hint
            // updates once a second.
            stateHolder.removeMessages(1);
            stateHolder.sendEmptyMessageDelayed(1, 1000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newuccontent);
        title = getIntent().getStringExtra(UC_TITLE);
        ucId = getIntent().getIntExtra(UC_ID, 0);
        registerBroadcastReceiver();
        initView();
        stateHolder.sendEmptyMessage(1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.cancelCountDown();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        presenter.refreshCurrentPage();
    }
}

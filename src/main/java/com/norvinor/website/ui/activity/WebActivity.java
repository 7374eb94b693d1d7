/*
 * Hosts a Tencent X5 WebView that loads the URL passed in EXTRA_URL under the title from
 * EXTRA_TITLE, with a floating panel of back and reload buttons the user can drag around the
 * screen. onCreate sets the layout and then calls initViews. initViews configures the web
 * settings, wires the client, download listener and buttons, starts loading and shows the loading
 * view, which the WebViewClient dismisses when a page finishes. The key-down back handler and the
 * panel's back button step back through web history and close only when none is left, while
 * onBackPressed and the title button close at once.
 */
package com.norvinor.website.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norvinor.website.R;
import com.norvinor.website.settings.DensityUtils;
import com.norvinor.website.ui.widget.CustomView.ColorPressChangeRelativeLayout;
import com.norvinor.website.ui.widget.CustomView.ColorPressChangeTextView;
import com.norvinor.website.util.dialog.UiHelper;
import com.norvinor.website.util.ui.activity.BaseActivity;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class WebActivity extends BaseActivity {

    public static final String EXTRA_URL = "extra_url";
    public static final String EXTRA_TITLE = "extra_title";

    private WebView webView;
    private String currentUrl;


    /**
     * The drag bounds are computed before dragView's margin is set, because the panel starts at
     * maxY, the lowest position the drag listener allows.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initViews() {

        /**************************标题栏设置**************************/
        ColorPressChangeTextView textView = findViewById(com.leto.game.fcm.R.id.btn_back);
        textView.setOnClickListener(backClickListener);
        textView.setText(getIntent().getStringExtra(EXTRA_TITLE));

        /**************************自定义悬浮按钮dragView**************************/
        maxX = UiHelper.getScreenWidth(currentActivity) - DensityUtils.dpToPx(currentActivity, 120.0F);
        maxY = UiHelper.getScreenHeight(currentActivity) - DensityUtils.dpToPx(currentActivity, 140.0F);
        ImageButton btnBack = findViewById(R.id.btn_selfPageBack);
        ImageButton btnReload = findViewById(R.id.btn_reload);
        dragView = findViewById(R.id.dragView);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) dragView.getLayoutParams();
        lp.topMargin = maxY;
        dragView.setLayoutParams(lp);
        // dragView, btnBack and btnReload all share dragTouchListener, so a long press on any of
        // them moves the whole panel.
        dragView.setOnTouchListener(dragTouchListener);

        /**************************Webview设置**************************/
        webView = findViewById(R.id.wv);
        WebSettings webSettings = webView.getSettings();
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setJavaScriptEnabled(true);
        //开启 DOM storage 功能
        webView.getSettings().setDomStorageEnabled(true);
        //开启应用程序缓存
        webView.getSettings().setAppCacheEnabled(true);
        //设置不允许webview 保留密码
        webView.getSettings().setSavePassword(false);
        //设置不允许webview支持文件访问
        webView.getSettings().setAllowFileAccess(false);
        //允许webview使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // webViewClient keeps http, https and ftp links inside this WebView and hands every other
        // scheme to the system.
        webView.setWebViewClient(webViewClient);
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        // Exposes an empty JavascriptBridge to page scripts under the name "Android".
        webView.addJavascriptInterface(new JavascriptBridge(), "Android");
        // Downloads are not handled in the app; the download URL goes to openInBrowser, which asks
        // the system to open it.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            openInBrowser(url);
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    closeScreen();
                }
            }
        });
        // When the touch listener returns true on ACTION_UP after a drag, the event is consumed
        // and this button's click does not fire.
        btnBack.setOnTouchListener(dragTouchListener);
        btnReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webView.reload();
            }
        });
        btnReload.setOnTouchListener(dragTouchListener);
        /**************************加载网页内容**************************/
        currentUrl = getIntent().getStringExtra(EXTRA_URL);
        ColorPressChangeRelativeLayout btnOpenInBrowser = findViewById(R.id.btn_openInBrowser);
        btnOpenInBrowser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_VIEW with the BROWSABLE category lets an external app, such as a browser,
                // open the page.
                Uri uri = Uri.parse(currentUrl);
                Intent it = new Intent();
                it.setAction(Intent.ACTION_VIEW);
                it.addCategory(Intent.CATEGORY_DEFAULT);
                it.addCategory(Intent.CATEGORY_BROWSABLE);
                it.setData(uri);
                startActivity(it);
            }
        });
        webView.loadUrl(currentUrl);
        // The loading view shown here stays up until webViewClient.onPageFinished calls
        // dismissLoadingView.
        showLoadingView();
    }


    @Override
    public void onBackPressed() {
        closeScreen();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.activity_web_view);
        registerBroadcastReceiver();
        initViews();
    }

    private void closeScreen() {
        finish();//结束当前活动，返回到上一个活动界面
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 点击返回键的时候，网页会回退
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Both branches return true, so the back key is consumed here and never reaches
            // super.onKeyDown.
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                closeScreen();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * isDragging is cleared on each ACTION_DOWN, set on ACTION_UP, and is the value onTouch
     * returns.
     */
    private boolean isDragging = false;// 是否正在拖动
    private int touchOffsetX;// 点击位置和按钮left的偏移量
    private int touchOffsetY;// 点击位置和按钮top的偏移量
    /**
     * Holds the ACTION_DOWN time; the move and up handlers compare against it with a 150 ms
     * threshold.
     */
    private long lastTouchTime = 0;
    private LinearLayout dragView;
    private int maxX;
    private int maxY;
    private final View.OnTouchListener dragTouchListener = new View.OnTouchListener() {
        RelativeLayout.LayoutParams layoutParams;
        int l, t;// left top

        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            final int action = ev.getAction();
            final int x = (int) ev.getRawX();
            final int y = (int) ev.getRawY();
            switch (action & MotionEvent.ACTION_MASK) {
                // The offsets are the distance from the finger to the panel's left and top
                // margins, so the panel moves with the finger instead of jumping its corner to it.
                case MotionEvent.ACTION_DOWN:
                    // 按下
                    layoutParams = (RelativeLayout.LayoutParams) dragView.getLayoutParams();
                    // 偏移量记录为点击位置和left（或top）的差值
                    touchOffsetX = x - layoutParams.leftMargin;
                    touchOffsetY = y - layoutParams.topMargin;
                    isDragging = false;
                    lastTouchTime = System.currentTimeMillis();
                    break;

                case MotionEvent.ACTION_MOVE:
                    // 开始移动
                    if (System.currentTimeMillis() - lastTouchTime > 150) {
                        layoutParams = (RelativeLayout.LayoutParams) dragView.getLayoutParams();
                        l = x - touchOffsetX;
                        t = y - touchOffsetY;
                        // 左右边界
                        if (l < 0)
                            l = 0;
                        if (l > maxX)
                            l = maxX;
                        // 上下边界
                        if (t < 0)
                            t = 0;
                        if (t > maxY)
                            t = maxY;
                        layoutParams.leftMargin = l;
                        layoutParams.topMargin = t;
                        dragView.setLayoutParams(layoutParams);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    // 结束
                    isDragging = System.currentTimeMillis() - lastTouchTime > 150;
                    break;
            }
            return isDragging;
        }
    };

    private final WebViewClient webViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                // Returns true in every case, so the WebView never loads the URL on its own; web
                // schemes are loaded here explicitly, and for other schemes any exception from
                // parsing or starting the activity is caught and dropped.
                if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("ftp://")) {
                    view.loadUrl(url);// 使用当前的WebView处理跳转
                } else {
                    Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(it);
                }
            } catch (Exception e) {
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            dismissLoadingView();
        }
    };

    private final View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Only the title bar's back button is given this listener, so the id check always
            // matches for it.
            if (id == com.leto.game.fcm.R.id.btn_back) {
                closeScreen();
            }
        }
    };

    // 以 "Android" 名称注册到网页，目前不提供任何方法
    class JavascriptBridge {
    }

    /**
     * Failures to find a handler for the URL are caught and reported with a toast instead of
     * crashing the download listener.
     */
    private void openInBrowser(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            UiHelper.showToast(this, "下载文件失败！");
        }
    }
}

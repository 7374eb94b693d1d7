/*
 * Supplies the emoji panel's content: a paged grid of emoji names taken from the emoji string
 * array, and a web tab showing a remote image page with some of its scripts and styles replaced by
 * bundled assets. The two tab labels switch which part is visible and tell the attached
 * EmotionPopup through onTabChanged. Emoji taps pass through each page's EmojiAdapter to the
 * listener the host sets, and picks in the web page reach the host through the JavaScript
 * interface added by bindJsBridge. The views exist only after onViewCreated, so isWebVisible,
 * goBackInWeb, canGoBackInWeb and bindJsBridge all need the view to have been created first.
 */
package com.norvinor.website.emotion;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvinor.core.graphics.ShadowDrawable;
import com.norvinor.website.R;
import com.norvinor.website.jsfunction.NetworkPicJSFunction;
import com.norvinor.website.settings.AppPreferences;
import com.chinalwb.are.emotion.BasePagerAdapter;
import com.chinalwb.are.emotion.EmojiIndicatorView;
import com.chinalwb.are.emotion.EmojiAdapter;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EmotionFragment extends Fragment {

    private ViewPager viewPager;
    private EmojiIndicatorView indicatorView;
    private TextView emojiTab;
    private TextView webTab;
    private WebView webView;

    //表情列表对象
    private List<String> emotionNames = new ArrayList<String>();
    /**
     * Read at click time, so it may be set before or after the pages are bound; while it is null,
     * taps are dropped.
     */
    private EmojiAdapter.OnEmojiClickListener emotionListener;
    private BasePagerAdapter<List<String>> pagerAdapter;
    /**
     * Set by the host and told about each tab switch; it may stay null.
     */
    private EmotionPopup panelListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_emotion, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);

        // initViews must run first because setupPager and setupWebView use the views it finds; the
        // name list is replaced here before paging.
        emotionNames = Arrays.asList(getResources().getStringArray(R.array.emoji));
        setupPager();
        setupWebView();
    }

    public boolean isWebVisible() {
        return webView.getVisibility() == View.VISIBLE;
    }

    private void initViews(View parent) {
        // The tab row is shown or hidden from a stored preference each time the view is created.
        if (AppPreferences.isEmotionShow()){
            parent.findViewById(R.id.emotionFragmentTab).setVisibility(View.VISIBLE);
        }else {
            parent.findViewById(R.id.emotionFragmentTab).setVisibility(View.GONE);
        }

        viewPager = parent.findViewById(R.id.are_emotion_fragment_view_pager);
        indicatorView = parent.findViewById(R.id.view_indicator);
        webTab = parent.findViewById(R.id.web_TextView);
        emojiTab = parent.findViewById(R.id.emoji_TextView);
        webView = parent.findViewById(R.id.web_View);

        // The two tabs are set up the same way but get separate drawables, one builder each.
        ShadowDrawable.Builder webBuilder = new ShadowDrawable.Builder(getActivity());
        webBuilder.setShapeColor(ContextCompat.getColor(getActivity(), R.color.emotion_tab_background));
        webBuilder.setShapeRadius(getActivity().getResources().getDimension(R.dimen.emotion_tab_radius));
        webBuilder.setOutColor(Color.WHITE);
        Drawable webDrawable = webBuilder.build();
        webTab.setBackground(webDrawable);

        ShadowDrawable.Builder emojiBuilder = new ShadowDrawable.Builder(getActivity());
        emojiBuilder.setShapeColor(ContextCompat.getColor(getActivity(), R.color.emotion_tab_background));
        emojiBuilder.setShapeRadius(getActivity().getResources().getDimension(R.dimen.emotion_tab_radius));
        emojiBuilder.setOutColor(Color.WHITE);
        Drawable emojiDrawable = emojiBuilder.build();
        emojiTab.setBackground(emojiDrawable);


        // Selecting a tab bolds its label and sets the other to normal, shows its own content and
        // hides the other's, then notifies the panel.
        webTab.setOnClickListener(v -> {
            webTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            emojiTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            viewPager.setVisibility(View.GONE);
            indicatorView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            if (panelListener != null) {
                panelListener.onTabChanged();
            }
        });

        emojiTab.setOnClickListener(v -> {
            emojiTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            webTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            viewPager.setVisibility(View.VISIBLE);
            indicatorView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            if (panelListener != null) {
                panelListener.onTabChanged();
            }
        });
    }

    private void setupPager(){
        // 每页17个表情，末尾加一个删除键
        List<List<String>> pageList = new ArrayList<>();
        List<String> pageTextList = new ArrayList<>();

        //遍历,做分页
        for (String text : emotionNames) {
            // Each page holds 17 names plus a trailing delete cell, 18 cells in all. For 40 names:
            // names 1 to 17 form page one (the 17th is added when the list holds 16, followed by
            // 删除), names 18 to 34 form page two, and the last 6 form a third page that also ends
            // with 删除, giving three pages.
            if (pageTextList.size() < 16) {
                pageTextList.add(text);
            } else if (pageTextList.size() == 16) {
                pageTextList.add(text);
                pageTextList.add("删除");
                pageList.add(pageTextList);
                pageTextList = new ArrayList<>();
            }
        }

        // A partial last page still gets the delete cell; with no names at all, no page is made
        // and the indicator count is 0.
        if (pageTextList.size() > 0) {
            pageTextList.add("删除");
            pageList.add(pageTextList);
        }

        pagerAdapter = new BasePagerAdapter<>(R.layout.item_viewpager_emotion);
        pagerAdapter.setItemBinder(new BasePagerAdapter.ItemBinder<List<String>>() {
            @Override
            public void bindItem(View pageView, List<String> pageData) {
                bindEmotionPage(pageView, pageData);
            }
        });

        viewPager.setAdapter(pagerAdapter);

        pagerAdapter.setData(pageList);
        indicatorView.setIndicatorCount(pageList.size());

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Starts at 0 to match the pager's first page, so the first switch clears the right
            // indicator.
            int lastPosition = 0;
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                indicatorView.switchSelected(lastPosition, position);
                lastPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void setupWebView(){
        WebSettings webSettings = webView.getSettings();
        //关闭内置缩放控件
        webSettings.setBuiltInZoomControls(false);
        //启用支持javascript
        webSettings.setJavaScriptEnabled(true);
        //开启浏览器插件
        webSettings.setPluginState(WebSettings.PluginState.ON);
        //启用DOM存储
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT); //默认缓存模式
        webSettings.setAppCacheEnabled(true); //启用Application Cache
        webSettings.setAllowFileAccess(true); //设置可以访问文件
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); //支持通过JS打开新窗口
        webSettings.setSavePassword(false); //不保存密码
        // This later call overrides the earlier setAllowFileAccess(true), so file access ends up
        // disabled.
        webSettings.setAllowFileAccess(false); //禁用文件访问

        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // After each page finishes, one javascript: load defines hideOther, which hides
                // the first b-scene-header element, and a second load calls it.
                view.loadUrl("javascript:function hideOther() {" +
                        "document.getElementsByTagName('b-scene-header')[0].style.display='none';" +
                        "}");
                view.loadUrl("javascript:hideOther();");
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Matching uses substrings, so a URL qualifies when it contains both pieces
                // anywhere. The checks run in order and the first one that opens its asset wins.
                // If an asset cannot be opened, the stack trace is printed and the following
                // checks, then the default handling, apply.
                if (url.contains("memelist.") && url.contains(".js")) {
                    try {
                        return new WebResourceResponse("application/x-javascript", "utf-8", getActivity().getAssets().open("js/list.js"));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (url.contains("memechannel.") && url.contains(".js")) {
                    try {
                        return new WebResourceResponse("application/x-javascript", "utf-8", getActivity().getAssets().open("js/home.js"));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (url.contains("memechannel.") && url.contains(".css")) {
                    try {
                        return new WebResourceResponse("text/css", "utf-8", getActivity().getAssets().open("js/home.css"));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return super.shouldInterceptRequest(view, url);
            }
        });
        // The start page is loaded once, when the view is created, after the interceptors and the
        // page-finished script above are in place.
        webView.loadUrl("https://m.baidu.com/sf?pd=image_scene&word=%E8%A1%A8%E6%83%85%E5%8C%85&tn=vsearch&atn=memechannel&fr=alawise&sa=vs_ala_img&oriquery=&oq=&lid=10137127043336792976&title=%E8%A1%A8%E6%83%85%E4%B8%93%E8%BE%91");
    }

    /**
     * 绑定一页表情
     * @param pageView
     * @param pageData
     */
    private void bindEmotionPage(View pageView, List<String> pageData) {
        RecyclerView rv = pageView.findViewById(R.id.are_emotion_page_recycler_view);
        // Six columns, so a full 18-cell page fills three rows.
        rv.setLayoutManager(new GridLayoutManager(getContext(), 6));
        EmojiAdapter adapter = new EmojiAdapter(pageData, getContext());
        // Each page gets its own adapter whose clicks are passed to emotionListener, including the
        // 删除 cell, which the editor turns into a delete key.
        adapter.setListener(new EmojiAdapter.OnEmojiClickListener() {
            @Override
            public void onEmojiClick(View view, String text) {
                if (emotionListener != null) {
                    emotionListener.onEmojiClick(view, text);
                }
            }
        });
        rv.setAdapter(adapter);
    }

    public void goBackInWeb() {
        // Does nothing when the page has no history.
        if (webView.canGoBack()){
            webView.goBack();
        }
    }

    public boolean canGoBackInWeb(){
        // Unlike isWebVisible, this also requires history to go back to.
        return webView.getVisibility() == View.VISIBLE && webView.canGoBack();
    }

    public void setEmotionListener(EmojiAdapter.OnEmojiClickListener emotionListener) {
        this.emotionListener = emotionListener;
    }

    public void setPanelListener(EmotionPopup provider) {
        this.panelListener = provider;
    }

    public void bindJsBridge(EmotionCallback callback) {
        // The callback is wrapped in NetworkPicJSFunction and exposed to page scripts under the
        // name selectjs.
        NetworkPicJSFunction jsFunction = new NetworkPicJSFunction(callback);
        webView.addJavascriptInterface(jsFunction, "selectjs");
    }

    /**
     * Receives the address of the image chosen in the web tab, which the editor loads as an image
     * span.
     */
    public interface EmotionCallback{
        void onEmotionChosen(String url);
    }
}

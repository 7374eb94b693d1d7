/*
 * Runs a search screen with a text box, a two-row quick search shown in a recycler view, a
 * suggestion list, search-history and hot-word chips, and a tab pager of six result fragments.
 * Each edit to the box goes through SearchTextWatcher to postSearchEvent, and each reply fills the
 * bound adapter, starts a one-second handler loop and rebuilds the suggestion rows. A submit comes
 * from the keyboard, the search icon, a chip, a suggestion row or a page change, and doSearch
 * handles it: it saves the key into the comma-separated history preference and loads page 1 in the
 * fragment for the current page. Launch extras set one-shot flags that pick the first page and
 * class type, and refreshStatus, driven by the handler loop, redraws the download buttons in the
 * visible rows and pauses or resumes downloads when the network type changes.
 */
package com.norvinor.website.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lzy.okgo.callback.AbsCallback;

import com.norvinor.website.R;
import com.norvinor.website.data.database.DownloadDao;
import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.data.entity.DownloadEntity;
import com.norvinor.website.data.entity.EmuGameEntity;
import com.norvinor.website.data.entity.SearchResultAndroidListEntity;
import com.norvinor.website.data.entity.SearchResultEmuGameListEntity;
import com.norvinor.website.http.RequestFactory;
import com.norvinor.website.http.ToastCallback;
import com.norvinor.website.search.AppNameSearcher;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.settings.DensityUtils;
import com.norvinor.website.settings.DownloadManager2;
import com.norvinor.website.ui.LabelItem;
import com.norvinor.website.ui.adapter.AppListRecycleViewAdapter;
import com.norvinor.website.ui.adapter.MainTabAdapter;
import com.norvinor.website.ui.adapter.SearchResultUiEmuGameListAdapter;
import com.norvinor.website.ui.adapter.TextItemAdapter;
import com.norvinor.website.ui.fragment.SearchResultAndroidFragment;
import com.norvinor.website.ui.fragment.SearchResultArticleFragment;
import com.norvinor.website.ui.fragment.SearchResultEmuFragment;
import com.norvinor.website.ui.fragment.SearchResultMultipleFragment;
import com.norvinor.website.ui.fragment.SearchResultTopicFragment;
import com.norvinor.website.ui.fragment.SearchResultUserFragment;
import com.norvinor.website.ui.widget.CustomTabLayout.TabLayout;
import com.norvinor.website.ui.widget.CustomView.AutoNewLineLayout;
import com.norvinor.website.ui.widget.CustomView.ColorCustomerRelativeLayout;
import com.norvinor.website.ui.widget.CustomView.ProgressButtonColor;
import com.norvinor.website.util.AppDownloadHelper;
import com.norvinor.website.util.StringUtils;
import com.norvinor.website.util.dialog.DeviceUtils3;
import com.norvinor.website.util.dialog.UiHelper;
import com.norvinor.website.util.handler.MessageCallback;
import com.norvinor.website.util.handler.WeakHandler;
import com.norvinor.website.util.network.downloads.DownloadController;
import com.norvinor.website.util.network.http.BaseEntity;
import com.norvinor.website.util.ui.activity.BaseActivity;
import com.alibaba.fastjson.JSON;
import com.lzy.okgo.request.base.Request;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Response;

/**
 * Implements MessageCallback so the WeakHandler built in initViews delivers message 1 to
 * handleMessage, which drives the download refresh loop.
 */
public class NewSearchActivity extends BaseActivity implements MessageCallback {

    private EditText searchEdit;
    private ListView suggestListView;
    private TextItemAdapter suggestAdapter;
    private RelativeLayout resultLayout;
    private View tabsContainer;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private RelativeLayout historyContainer;
    /**
     * Chip background colours from a string array, loaded in initViews. Chips pick them by an
     * index taken modulo the array length, so the array must not be empty before loadHotWords or
     * showHistory use it.
     */
    private String[] tagColors;
    private AutoNewLineLayout historyLayout;

    /**
     * Intent extra keys. Callers must pass each value under the key that readIntentExtras reads it
     * from.
     */
    public static final String SEARCH_EMU_TYPE = "SEARCH_EMU_TYPE";
    public static final String SEARCH_ANDROID_TYPE = "SEARCH_ANDROID_TYPE";
    public static final String IS_ANDROID_TYPE = "IS_ANDROID_TYPE";
    public static final String IS_EMU_TYPE = "IS_EMU_TYPE";
    public static final String IS_TOPIC_TYPE = "IS_TOPIC_TYPE";
    public static final String SEARCH_TOPIC_ID = "SEARCH_TOPIC_ID";
    public static final String SEARCH_TOPIC_NAME = "SEARCH_TOPIC_NAME";
    /**
     * Launch flags. Each is cleared by the first doSearch that acts on it. The class types stay
     * set and are also sent with every quick search.
     */
    private boolean isEmuSearch = false;
    private boolean isAndroidSearch = false;
    private boolean isTopicSearch = false;
    private int emuClassType = 0;
    private int androidClassType = 0;
    private int topicId = 0;
    private String topicName = "";
    private AutoNewLineLayout hotWordLayout;
    private RelativeLayout suggestContainer;
    /**
     * Raw hot-word text from the server. It stays empty until loadHotWords succeeds, and the
     * watcher only shows suggestContainer again when it is non-empty.
     */
    private String hotWordsText = "";
    private ImageView searchButton;
    /**
     * Rows behind the suggestion list. itemListener reads this list by click position, so it must
     * be the list the current TextItemAdapter was built with.
     */
    private List<LabelItem> suggestions = new ArrayList<>();
    private List<String> historyItems = new ArrayList<>();
    /**
     * fragments and tabTitles are parallel lists, and entry i of each feeds page i. doSearch casts
     * fragments by page index, so the order must stay 0 multiple, 1 Android, 2 emu, 3 topic, 4
     * user, 5 article.
     */
    private List<String> tabTitles = new ArrayList<>();

    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Shown only while the box holds non-blank text.
     */
    private View clearButton;

    /**
     * Handler for message 1, the one-second download refresh loop. It is created in initViews, so
     * onDestroy relies on initViews having run.
     */
    private WeakHandler<MessageCallback> handler;
    /**
     * Only one of the two adapters is bound to this recycler. postSearchEvent checks which one it
     * is to pick the request and reply type.
     */
    private RecyclerView resultRecycler;
    private AppListRecycleViewAdapter appAdapter;
    private SearchResultUiEmuGameListAdapter emuAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // readIntentExtras must run before initViews. initViews reads isEmuSearch to bind an
        // adapter, and it may call doSearch at once when a searchKeyword extra is present.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_new);
        registerBroadcastReceiver();

        readIntentExtras();
        initSplash();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending message 1, so refreshStatus cannot run again after the screen is gone.
        handler.removeMessages(1);
        // Releases the shared AppNameSearcher instance that buildSuggestions obtains through
        // getInstance.
        AppNameSearcher.getInstance().close();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard when leaving, because initViews shows it after a 500 ms delay.
        UiHelper.hideSoftInput(currentActivity, searchEdit);
    }

    /**
     * Fetches the hot words once and adds one coloured chip per word to hotWordLayout. A tap on a
     * chip puts its word in the box and runs doSearch. A non-zero code or an empty message leaves
     * the area unchanged.
     */
    private void loadHotWords() {
        RequestFactory.<BaseEntity>postRequest("https://service.gameportal.example/v99/Method/Search.aspx", currentActivity).execute(new AbsCallback<BaseEntity>() {

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<BaseEntity> response) {
                BaseEntity data = response.body();
                if (data.getCode() == 0) {
                    String message = data.getMessage();
                    if (!StringUtils.isEmpty(message)) {
                        int margin;
                        int px2;
                        int colorCount = tagColors.length;
                        // Kept so the watcher knows hot words exist when the box is emptied later.
                        hotWordsText = message;
                        // Words are split on a literal pipe, so "a|b|c" gives three chips in that
                        // order.
                        String[] items = message.split("\\|");
                        int index = 0;
                        // The chip area is only revealed while the result tabs are hidden, so a
                        // late reply does not cover results already on screen.
                        if (tabsContainer.getVisibility() != View.VISIBLE) {
                            suggestContainer.setVisibility(View.VISIBLE);
                        }

                        margin = getResources().getDimensionPixelSize(R.dimen.gap_5);
                        px2 = getResources().getDimensionPixelSize(R.dimen.gap_3);
                        for (String obj : items) {
                            // The colour comes from tagColors at the current index. With three
                            // colours, chips get colours 0, 1, 2, 0 and so on.
                            RelativeLayout container = new ColorCustomerRelativeLayout(currentActivity, 15, tagColors[index]);
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            lp.rightMargin = margin;
                            TextView textView = new TextView(currentActivity);
                            textView.setBackgroundResource(R.drawable.item_search_style);
                            textView.setTextColor(getResources().getColor(R.color.white));
                            textView.setTextSize(13.0f);
                            textView.setGravity(Gravity.CENTER);
                            textView.setText(obj);
                            textView.setPadding(margin, px2, margin, px2);

                            container.addView(textView, new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT));

                            container.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Setting the text also fires SearchTextWatcher and its quick
                                    // search, before doSearch submits the full search for the same
                                    // word.
                                    NewSearchActivity.this.searchEdit.setText(obj);
                                    doSearch();
                                }
                            });
                            hotWordLayout.addView(container, lp);
                            index = (index + 1) % colorCount;
                        }
                    }
                }
            }

            @Override
            public BaseEntity convertResponse(Response response) throws Throwable {
                String result = response.body().string();
                BaseEntity data = new BaseEntity();
                data.parseResult(result);
                return data;
            }
        });
    }

    /**
     * Reloads history from preferences and rebuilds every chip from scratch. With no entries it
     * only hides historyContainer. Each chip shows the clear icon on its left, and a tap fills the
     * box and runs doSearch.
     */
    private void showHistory() {
        this.historyItems = loadSearchHistory();
        if (this.historyItems != null && this.historyItems.size() > 0) {
            int margin;
            int px1;
            int px2;
            int px3;
            // Old chips are removed first. This method runs on every focus gain, every doSearch
            // and every time the box is emptied, so without the removal the chips would pile up.
            historyLayout.removeAllViews();
            this.historyContainer.setVisibility(View.VISIBLE);
            margin = getResources().getDimensionPixelSize(R.dimen.gap_5);
            px1 = getResources().getDimensionPixelSize(R.dimen.gap_3);
            px2 = getResources().getDimensionPixelSize(R.dimen.gap_3);
            // Icon edge of 12 dp converted to pixels. setCompoundDrawables needs explicit bounds,
            // and this single bounded drawable is shared by every chip.
            px3 = DensityUtils.dpToPx(currentActivity, 12.0F);
            int colorCount = this.tagColors.length;
            int index = 0;
            Drawable clearIcon = this.getResources().getDrawable(R.mipmap.icon_search_clear);
            clearIcon.setBounds(0, 0, px3, px3);
            for (final String item : this.historyItems) {
                // Stops building if the activity is closing. Chips already added stay in place.
                if (currentActivity.isFinishing()) {
                    return;
                }
                RelativeLayout container = new ColorCustomerRelativeLayout(currentActivity, 15, this.tagColors[index]);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.rightMargin = margin;
                TextView textView = new TextView(currentActivity);
                textView.setBackgroundResource(R.drawable.item_search_style);
                textView.setTextColor(getResources().getColor(R.color.white));
                textView.setTextSize(13.0F);
                textView.setGravity(Gravity.CENTER);
                textView.setText(item);
                textView.setPadding(margin, px1, margin, px1);
                textView.setCompoundDrawablePadding(px2);
                // The icon only decorates the chip. The listener below is on the whole container,
                // so a tap on the icon also searches the word.
                textView.setCompoundDrawables(clearIcon, null, null, null);
                container.addView(textView, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

                container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NewSearchActivity.this.searchEdit.setText(item);
                        NewSearchActivity.this.doSearch();
                    }
                });
                historyLayout.addView(container, lp);
                index = (index + 1) % colorCount;
            }

        } else {
            historyContainer.setVisibility(View.GONE);
        }

    }

    /**
     * Emptying the box fires the watcher's empty branch, which hides the results and shows history
     * and hot words.
     */
    private void clearInput() {
        searchEdit.setText("");
    }

    private List<String> loadSearchHistory() {
        // History is stored as one comma-separated string, so "c,a,b" gives the list [c, a, b]. An
        // empty value gives a new empty list, never null.
        String value = AppPreferences.getHistoryRecord();
        if (!StringUtils.isEmpty(value)) {
            String[] split = value.split(",");
            List<String> items = new ArrayList<>();
            Collections.addAll(items, split);
            return items;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * 获取传递进来的intent值
     */
    private void readIntentExtras() {
        // An extra that is absent reads as false or 0, and as null for the topic name.
        Intent intent = getIntent();
        this.isEmuSearch = intent.getBooleanExtra(IS_EMU_TYPE, false);
        this.emuClassType = intent.getIntExtra(SEARCH_EMU_TYPE, 0);
        this.isAndroidSearch = intent.getBooleanExtra(SEARCH_ANDROID_TYPE, false);
        this.androidClassType = intent.getIntExtra(IS_ANDROID_TYPE, 0);
        this.isTopicSearch = intent.getBooleanExtra(IS_TOPIC_TYPE, false);
        this.topicId = intent.getIntExtra(SEARCH_TOPIC_ID, 0);
        this.topicName = intent.getStringExtra(SEARCH_TOPIC_NAME);
    }

    /**
     * 改变指定tab的标题文字
     */
    private void setFirstTabBold() {
        // The tab listener is added after setupWithViewPager and setCurrentItem(0), so page 0 is
        // never reported as selected. This method bolds its title by hand with a StyleSpan over
        // the full text length.
        TabLayout.Tab firstTab = tabLayout.getTabAt(0);
        String text = firstTab.getText().toString();
        SpannableStringBuilder style = new SpannableStringBuilder(text);
        style.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        firstTab.setText(style);
    }

    private void initViews() {
        // The handler is created first because postSearchEvent and handleMessage both send through
        // it.
        handler = new WeakHandler<>(this);

        tabsContainer = findViewById(R.id.tabs_container);
        this.tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.vp_main);

        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.chocolate));
        // Selected and unselected text share one colour, so only the indicator and the bold span
        // mark the current tab.
        tabLayout.setTabTextColors(getResources().getColor(R.color.pale_background),
                getResources().getColor(R.color.pale_background));
        tabLayout.setSelectedTabIndicatorHeight(
                getResources().getDimensionPixelOffset(R.dimen.gap_2));

        findViewById(R.id.btn_back).setOnClickListener(clickListener);
        View clearAction = findViewById(R.id.btn_clear_action);
        clearAction.setOnClickListener(clickListener);
        this.clearButton = findViewById(R.id.btn_clear);
        clearButton.setOnClickListener(clickListener);
        searchEdit = findViewById(R.id.et_search_text);

        searchEdit.setOnEditorActionListener(editorListener);
        searchEdit.addTextChangedListener(new SearchTextWatcher());
        // Shows the keyboard half a second after setup. onPause hides it again.
        searchEdit.postDelayed(() -> UiHelper.showSoftInput(currentActivity, searchEdit), 500);
        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only gaining focus has an effect: the tabs are hidden and the suggestions and
                // rebuilt history are shown. doSearch clears focus, so the next tap into the box
                // brings this view back.
                if (hasFocus) {
                    tabsContainer.setVisibility(View.INVISIBLE);
                    suggestContainer.setVisibility(View.VISIBLE);
                    showHistory();
                }
            }
        });

        // Loaded before loadHotWords and showHistory run at the end of this method, since both
        // index into it.
        tagColors = getResources().getStringArray(R.array.tag_backgrounds);
        historyContainer = findViewById(R.id.history_view);
        resultLayout = findViewById(R.id.rl_result);

        resultRecycler = findViewById(R.id.recycler);
        resultRecycler.setLayoutManager(new LinearLayoutManager(currentActivity));
        resultRecycler.setNestedScrollingEnabled(false);
        appAdapter = new AppListRecycleViewAdapter(currentActivity, null);
        appAdapter.setClickEnabled(false);
        // A click on a quick-search app row saves the raw box text to history and opens the detail
        // screen with the row's entity under "extra_app". A null row does nothing.
        appAdapter.setOnItemClickListener((adapter, view, position) -> {
            List<AppEntity> data = adapter.getData();
            AppEntity appEntity = data.get(position);
            if (appEntity == null) {
                return;
            }
            saveHistory(searchEdit.getText().toString());
            Intent intent = new Intent(currentActivity, AppDetailXuanTingActivity.class);
            intent.putExtra("extra_app", appEntity);
            currentActivity.startActivity(intent);
        });

        emuAdapter = new SearchResultUiEmuGameListAdapter(new ArrayList<>());
        emuAdapter.setOnItemClickListener((adapter, view, position) -> {
            // History is saved before the null check, so the text is recorded even when the item
            // is missing.
            saveHistory(searchEdit.getText().toString());
            EmuGameEntity item = (EmuGameEntity) adapter.getItem(position);
            if (item != null) {
                EmuGameDetailActivity.Companion.start(currentActivity, item.getId());
            }
        });

        // Only one adapter is bound, chosen by the launch flag. Later changes to isEmuSearch do
        // not rebind, so postSearchEvent follows the bound adapter instead of the flag.
        if (isEmuSearch) {
            // The emu adapter is bound only when launched with the emu flag. Every other launch
            // binds the app adapter.
            emuAdapter.bindToRecyclerView(resultRecycler);
        } else {
            appAdapter.bindToRecyclerView(resultRecycler);
        }

        this.suggestListView = findViewById(R.id.sugg_view);
        historyLayout = findViewById(R.id.new_line);
        this.searchButton = findViewById(R.id.btn_search);
        this.searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSearch();
            }
        });
        suggestContainer = findViewById(R.id.suggest_view);
        hotWordLayout = findViewById(R.id.hotwords_layout);

        // Page order must match both the casts in doSearch and the titles added below.
        fragments.add(new SearchResultMultipleFragment());
        fragments.add(new SearchResultAndroidFragment());
        fragments.add(new SearchResultEmuFragment());
        fragments.add(new SearchResultTopicFragment());
        fragments.add(new SearchResultUserFragment());
        fragments.add(new SearchResultArticleFragment());

        tabTitles.add("综合");
        tabTitles.add("安卓游戏");
        tabTitles.add("移植游戏");
        tabTitles.add("论坛");
        tabTitles.add("用户");
        tabTitles.add("文章");

        final MainTabAdapter adapter = new MainTabAdapter(
                getSupportFragmentManager(), fragments, tabTitles);
        // pageListener is added only after setCurrentItem(0), so the initial page choice does not
        // run doSearch on an empty box.
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(pageListener);
        tabLayout.setTabMode(0);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Rebuilding the title from toString drops its spans, which undoes the bold
                // applied on selection.
                String text = tab.getText().toString();
                tab.setText(text);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // A reselect just applies the bold span again.
                this.onTabSelected(tab);
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                String text = tab.getText().toString();
                SpannableStringBuilder style = new SpannableStringBuilder(text);
                style.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tab.setText(style);
            }
        });

        setFirstTabBold();

        // The tabs start INVISIBLE, keeping their space, until doSearch shows them.
        tabsContainer.setVisibility(View.INVISIBLE);
        loadHotWords();
        showHistory();

        // A searchKeyword extra starts a search at once, and setText also fires the watcher's
        // quick search first. Without the extra, the box takes focus, which triggers the focus
        // listener.
        String searchKeyword = getIntent().getStringExtra("searchKeyword");
        if (!TextUtils.isEmpty(searchKeyword)) {
            searchEdit.setText(searchKeyword);
            doSearch();
        } else {
            searchEdit.requestFocus();
        }
    }

    /**
     * Submits the box text: it hides suggestions, saves history, shows the tabs and loads page 1
     * in one fragment. An empty or blank key shows a toast and returns, leaving suggestions hidden
     * and the tabs as they were.
     */
    private void doSearch() {
        searchEdit.clearFocus();
        suggestContainer.setVisibility(View.GONE);
        // The key is trimmed, so "  abc " is searched and saved as "abc".
        String key = searchEdit.getText().toString().trim();
        if (StringUtils.isEmpty(key)) {
            UiHelper.showToastRes(currentActivity, R.string.error_search_key);
            return;
        }
        UiHelper.hideSoftInput(currentActivity, searchEdit);
        saveHistory(key);
        // showHistory rebuilds the chips with the new key included, then the container is hidden
        // again so only results show.
        showHistory();
        this.historyContainer.setVisibility(View.GONE);
        tabsContainer.setVisibility(View.VISIBLE);
        // Hides the quick-search rows while the fragment loads its results.
        resultLayout.setVisibility(View.GONE);

        // Launch flags are checked in the order Android, emu, topic, and each is cleared when
        // used. Only the first search follows the flag; later searches use the page the user is
        // on.
        if (isAndroidSearch) {
            isAndroidSearch = false;
            // pageListener is detached around setCurrentItem, because onPageSelected would
            // otherwise call doSearch again for the same key.
            viewPager.removeOnPageChangeListener(pageListener);
            // Page 1 holds the Android fragment, and it receives the launch class type before page
            // 1 of results is requested.
            viewPager.setCurrentItem(1);
            ((SearchResultAndroidFragment) fragments.get(viewPager.getCurrentItem())).setClassType(androidClassType);
            ((SearchResultAndroidFragment) fragments.get(viewPager.getCurrentItem())).loadSearchResults(1, key, true);
            viewPager.addOnPageChangeListener(pageListener);
        } else if (isEmuSearch) {
            isEmuSearch = false;
            viewPager.removeOnPageChangeListener(pageListener);
            // Page 2 holds the emu fragment, and its class type also comes from the launch extras.
            viewPager.setCurrentItem(2);
            ((SearchResultEmuFragment) fragments.get(viewPager.getCurrentItem())).setClassType(emuClassType);
            ((SearchResultEmuFragment) fragments.get(viewPager.getCurrentItem())).loadData(1, key, true);
            viewPager.addOnPageChangeListener(pageListener);
        } else if (isTopicSearch) {
            isTopicSearch = false;
            viewPager.removeOnPageChangeListener(pageListener);
            // On the topic page, the header, the tab highlight and searchType all take topicId
            // before the first page is requested.
            viewPager.setCurrentItem(3);
            ((SearchResultTopicFragment) fragments.get(viewPager.getCurrentItem())).updateHeader(topicId, topicName);
            ((SearchResultTopicFragment) fragments.get(viewPager.getCurrentItem())).resetTabStyles();
            ((SearchResultTopicFragment) fragments.get(viewPager.getCurrentItem())).highlightTab(topicId);
            ((SearchResultTopicFragment) fragments.get(viewPager.getCurrentItem())).searchType = topicId;
            ((SearchResultTopicFragment) fragments.get(viewPager.getCurrentItem())).requestPage(1, key, true);
            viewPager.addOnPageChangeListener(pageListener);
        } else {
            // Without a pending flag, the current page decides which fragment loads page 1. An
            // index outside 0 to 5 loads nothing.
            switch (viewPager.getCurrentItem()) {
                case 0:
                    ((SearchResultMultipleFragment) fragments.get(viewPager.getCurrentItem())).search(1, key, true);
                    break;
                case 1:
                    ((SearchResultAndroidFragment) fragments.get(viewPager.getCurrentItem())).loadSearchResults(1, key, true);
                    break;
                case 2:
                    ((SearchResultEmuFragment) fragments.get(viewPager.getCurrentItem())).loadData(1, key, true);
                    break;
                case 3:
                    ((SearchResultTopicFragment) fragments.get(viewPager.getCurrentItem())).requestPage(1, key, true);
                    break;
                case 4:
                    ((SearchResultUserFragment) fragments.get(viewPager.getCurrentItem())).requestPage(1, key, true);
                    break;
                case 5:
                    ((SearchResultArticleFragment) fragments.get(viewPager.getCurrentItem())).loadData(1, key, true);
                    break;
            }

        }
    }

    private void refreshStatus() {
        // Runs once a second from handleMessage. It works out a status from the network type and
        // lastNetType, then redraws the download button of each attached result row from the
        // DownloadManager2 entry keyed by app id and version code. It may then ask the user to
        // confirm continued downloads.
        int childCount = resultRecycler.getChildCount();
        int netType = DeviceUtils3.getNetworkType(currentActivity);
        // status is 0 when nothing needs action. It is 1 when the type is -1, 2 when the type
        // turns 0 from another value, and 3 when it turns 1 from another value. For example,
        // lastNetType 1 and netType 0 give 2.
        int status = 0;
        if (netType == -1) {
            status = 1;
        }
        if (netType == 0 && lastNetType != netType) {
            status = 2;
        }
        if (netType == 1 && lastNetType != netType) {
            status = 3;
        }

        List<DownloadEntity> downloads = DownloadManager2.getDownloads();
        // Set when any stored download has status 0. It is used only by the dialog check below.
        boolean isDownloading = false;

        for (DownloadEntity download : downloads) {
            if (download.getStatus() == 0) {
                isDownloading = true;
                break;
            }
        }

        // Only the views currently attached to the recycler are walked, not the full adapter data.
        for (int i = 0; i < childCount; i++) {
            View viewChild = resultRecycler.getChildAt(i);
            ProgressButtonColor btnDown = viewChild.findViewById(R.id.btn_download);
            final TextView tvStatus = viewChild.findViewById(R.id.tv_status);
            final LinearLayout lvDownload = viewChild.findViewById(R.id.lv_down);
            if (btnDown != null) {
                if (!(btnDown.getTag() instanceof AppEntity)) {
                    return;
                }
                final AppEntity appInfo = (AppEntity) btnDown.getTag();

                final String link;
                // A link is used only when fileLink is non-empty and contains neither "#" nor
                // "http", ignoring case. Any other value leaves link empty, and the row then
                // follows its stored download entry.
                if (!StringUtils.isEmpty(appInfo.getFileLink()) && !appInfo.getFileLink().toLowerCase().contains("#") && !appInfo.getFileLink().toLowerCase().contains("http")) {
                    link = appInfo.getFileLink();
                } else {
                    link = "";
                }
                if (StringUtils.isEmpty(link)) {
                    DownloadEntity downloadEntity = DownloadManager2.getDownload(appInfo.getAppId(), appInfo.getVersionCode());
                    if (downloadEntity != null) {
                        // An entry with status 2 shows button state 3 with the helper's status
                        // text and the plain row layout.
                        if (downloadEntity.getStatus() == 2) {
                            tvStatus.setText("");
                            tvStatus.setVisibility(View.GONE);
                            lvDownload.setVisibility(View.VISIBLE);
                            btnDown.setState(3);
                            btnDown.setCurrentText(AppDownloadHelper.getDownloadStatusText(currentActivity, appInfo));
                        } else {
                            // After a network change (status not 0), a running entry (entry status
                            // 0) is stopped, set to 1 and saved. When the change was to type 1
                            // (status 3), it is set back to 0, queued again and saved.
                            if (downloadEntity.getStatus() == 0 && status != 0) {
                                //暂停
                                downloadEntity.setStatus(1);
                                DownloadController.stopDownload(currentActivity, downloadEntity);
                                DownloadDao.updateDownloadStatusAsync(currentActivity, downloadEntity);
                                if (status == 3) {
                                    downloadEntity.setStatus(0);
                                    DownloadController.enqueue(currentActivity, downloadEntity);
                                    DownloadDao.updateDownloadStatusAsync(currentActivity, downloadEntity);
                                }
                            }
                            // Any entry not at status 2 first gets the progress text row, and the
                            // switch below may swap back to the plain layout.
                            tvStatus.setVisibility(View.VISIBLE);
                            lvDownload.setVisibility(View.GONE);

                            long downloadSize = downloadEntity.getDownloadSize();
                            long downloadBeforeSize = downloadEntity.getDownloadBeforeSize();
                            // Stores the current size as the previous size for the next tick.
                            downloadEntity.setDownloadBeforeSize(downloadSize);
                            // Zero bytes shows the waiting text. Otherwise the text is formatted
                            // from the downloaded size, the current speed and the app size.
                            if (downloadSize == 0) {
                                tvStatus.setText(R.string.download_wait);
                            } else {
                                tvStatus.setText(DensityUtils.formatSpeedWithEta(downloadSize, downloadEntity.getmCurrentSpeed(), appInfo.getSize()));
                            }

                            // The button follows the entry status: 0 gives state 1 with progress,
                            // 1 gives state 2 with status text, and any other value gives state 0
                            // with the plain row.
                            switch (downloadEntity.getStatus()) {
                                case 0:
                                    btnDown.setState(1);
                                    // Whole-number percent. For example, 50 of 200 bytes gives
                                    // 5000 / 200 = 25. A size of 0 here shows 0.
                                    btnDown.setProgressText("", downloadEntity.getSize() > 0 ? (downloadSize * 100) / downloadEntity.getSize() : 0);
                                    break;
                                case 1:
                                    btnDown.setState(2);
                                    btnDown.setCurrentText(AppDownloadHelper.getDownloadStatusText(currentActivity, appInfo));
                                    break;
                                default:
                                    btnDown.setState(0);
                                    tvStatus.setVisibility(View.GONE);
                                    lvDownload.setVisibility(View.VISIBLE);
                                    btnDown.setCurrentText(AppDownloadHelper.getDownloadStatusText(currentActivity, appInfo));
                                    break;
                            }
                        }

                    } else {
                        // With no stored entry, the plain row shows and the button is in state 0.
                        tvStatus.setText("");
                        tvStatus.setVisibility(View.GONE);
                        lvDownload.setVisibility(View.VISIBLE);
                        btnDown.setState(0);
                        btnDown.setCurrentText(AppDownloadHelper.getDownloadStatusText(currentActivity, appInfo));
                    }
                } else {
                    // With a direct link the button turns grey, and a tap only shows the link in a
                    // toast. This replaces the button's existing click listener.
                    btnDown.setCurrentText("下载");
                    btnDown.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            UiHelper.showToast(currentActivity, link);
                        }
                    });
                    btnDown.setmBackgroundColor(Color.GRAY);
                }
            }
        }


        // The dialog appears only when the type leaves 1 (to -1 or 0), a download was running and
        // the reminder preference is on. For example, 1 to 0 with one status-0 download shows it.
        // Cancel does nothing, so those downloads stay paused from the loop above.
        if ((status == 1 || status == 2) && lastNetType == 1 && isDownloading && AppPreferences.isWifiRemind()) {
            UiHelper.showDialog(currentActivity, "网络提醒", "当前使用非wifi流量下载，请确认是否继续(如不需提醒，请至 设置 处勾选配置)", "继续", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // On confirm, each attached row whose stored entry is not at status 2 is set
                    // to 0, stopped, queued again and saved, then redrawn with the rules above.
                    // childCount is the count taken when refreshStatus started.
                    for (int index = 0; index < childCount; index++) {
                        View viewChild = resultRecycler.getChildAt(index);
                        ProgressButtonColor btnDown = viewChild.findViewById(R.id.btn_download);
                        final TextView tvStatus = viewChild.findViewById(R.id.tv_status);
                        final LinearLayout lvDownload = viewChild.findViewById(R.id.lv_down);
                        if (btnDown != null) {
                            AppEntity appInfo = (AppEntity) btnDown.getTag();
                            DownloadEntity downloadEntity = DownloadManager2.getDownload(appInfo.getAppId(), appInfo.getVersionCode());
                            if (downloadEntity != null) {
                                if (downloadEntity.getStatus() == 2) {
                                    tvStatus.setText("");
                                    tvStatus.setVisibility(View.GONE);
                                    lvDownload.setVisibility(View.VISIBLE);
                                    btnDown.setState(3);
                                    btnDown.setCurrentText(AppDownloadHelper.getDownloadStatusText(currentActivity, appInfo));
                                } else {
                                    downloadEntity.setStatus(0);
                                    DownloadController.stopDownload(currentActivity, downloadEntity);
                                    DownloadController.enqueue(currentActivity, downloadEntity);
                                    DownloadDao.updateDownloadStatusAsync(currentActivity, downloadEntity);
                                    tvStatus.setVisibility(View.VISIBLE);
                                    lvDownload.setVisibility(View.GONE);

                                    long downloadSize = downloadEntity.getDownloadSize();
                                    long downloadBeforeSize = downloadEntity.getDownloadBeforeSize();
                                    downloadEntity.setDownloadBeforeSize(downloadSize);
                                    if (downloadSize == 0) {
                                        tvStatus.setText(R.string.download_wait);
                                    } else {
                                        tvStatus.setText(DensityUtils.formatSpeedWithEta(downloadSize, downloadEntity.getmCurrentSpeed(), appInfo.getSize()));
                                    }

                                    switch (downloadEntity.getStatus()) {
                                        case 0:
                                            btnDown.setState(1);
                                            btnDown.setProgressText("", downloadEntity.getSize() > 0 ? (downloadSize * 100) / downloadEntity.getSize() : 0);
                                            break;
                                        case 1:
                                            btnDown.setState(2);
                                            btnDown.setCurrentText(AppDownloadHelper.getDownloadStatusText(currentActivity, appInfo));
                                            break;
                                        default:
                                            btnDown.setState(0);
                                            tvStatus.setVisibility(View.GONE);
                                            lvDownload.setVisibility(View.VISIBLE);
                                            btnDown.setCurrentText(AppDownloadHelper.getDownloadStatusText(currentActivity, appInfo));
                                            break;
                                    }
                                }
                            } else {
                                tvStatus.setText("");
                                tvStatus.setVisibility(View.GONE);
                                lvDownload.setVisibility(View.VISIBLE);
                                btnDown.setState(0);
                                btnDown.setCurrentText(AppDownloadHelper.getDownloadStatusText(currentActivity, appInfo));
                            }

                        }
                    }
                }
            }, "取消", null);
        }
        // Recorded after the checks, so the next tick compares against this tick's type.
        lastNetType = netType;
    }

    @Override
    public void handleMessage(Message message) {
        // Message 1 redraws the rows, clears any queued copies and schedules the next run one
        // second later. postSearchEvent also sends message 1 on each reply, and this removal keeps
        // a single message pending.
        if (message.what == 1) {
            refreshStatus();
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    /** ----------------------------------Event------------------------------------- */

    public void jumpToDetailFragment(int index) {
        // A real page change fires pageListener, which runs doSearch for the current box text.
        // Choosing the page already shown fires nothing.
        viewPager.setCurrentItem(index);
    }

    /**
     * Quick search run on every text change. It fills the list under the box with up to 2 rows
     * from the market search, emu games or apps depending on the bound adapter.
     */
    public void postSearchEvent(final String key) {
        // The watcher calls this on the UI thread, so runOnUiThread runs the block at once.
        runOnUiThread(() -> {
            resultLayout.setVisibility(View.VISIBLE);
            resultRecycler.setVisibility(View.VISIBLE);
        });

        // Both branches send the same parameters. Only the reply type and adapter differ, so
        // the bound emu adapter picks IndexType 2 and the emu class type here, else 1 and the
        // Android class type.
        final boolean emuList = resultRecycler.getAdapter() == emuAdapter;
        if (emuList) {
            RequestFactory.<SearchResultEmuGameListEntity>postRequest("https://search.gameportal.example/Search_Market.aspx", currentActivity)
                    .params("Act", "List")
                    .params("RowCount", 2)
                    .params("IndexType", emuList ? 2 : 1)
                    .params("Key", key)
                    .params("ClassType", emuList ? emuClassType : androidClassType)
                    .execute(new ToastCallback<SearchResultEmuGameListEntity>(currentActivity) {

                        @Override
                        public void onSuccess(com.lzy.okgo.model.Response<SearchResultEmuGameListEntity> response) {
                            SearchResultEmuGameListEntity data = response.body();
                            if (data != null) {
                                if (data.getCode() == 0) {
                                    List<EmuGameEntity> list = data.getData();
                                    emuAdapter.setNewData(list);
                                    emuAdapter.loadMoreEnd(true);
                                    handler.sendEmptyMessageDelayed(1, 1000);
                                    refreshSuggestions(key);
                                } else {
                                    runOnUiThread(() -> resultRecycler.setVisibility(View.GONE));
                                    refreshSuggestions(key);
                                }
                            }
                        }

                        @Override
                        public void onFinish() {
                            // HiddenSplash is called with true in onStart and false here,
                            // bracketing each request.
                            HiddenSplash(false);
                        }

                        @Override
                        public void onError(com.lzy.okgo.model.Response<SearchResultEmuGameListEntity> response) {
                            super.onError(response);
                            // An error hides the list but still rebuilds the suggestion rows.
                            runOnUiThread(() -> resultRecycler.setVisibility(View.GONE));
                            refreshSuggestions(key);
                        }

                        @Override
                        public void onStart(Request<SearchResultEmuGameListEntity, ? extends Request> request) {
                            HiddenSplash(true);
                        }

                        @Override
                        public SearchResultEmuGameListEntity convertResponse(Response response) throws Throwable {
                            // fastjson parses the whole body into the reply entity.
                            SearchResultEmuGameListEntity data = JSON.parseObject(response.body().string(), SearchResultEmuGameListEntity.class);
                            return data;
                        }
                    });
        } else {
            RequestFactory.<SearchResultAndroidListEntity>postRequest("https://search.gameportal.example/Search_Market.aspx", currentActivity)
                    .params("Act", "List")
                    .params("RowCount", 2)
                    .params("IndexType", isEmuSearch ? 2 : 1)
                    .params("Key", key)
                    .params("ClassType", isEmuSearch ? emuClassType : androidClassType)
                    .execute(new ToastCallback<SearchResultAndroidListEntity>(currentActivity) {

                        @Override
                        public void onSuccess(com.lzy.okgo.model.Response<SearchResultAndroidListEntity> response) {
                            SearchResultAndroidListEntity data = response.body();
                            if (data != null) {
                                if (data.getCode() == 0) {
                                    List<AppEntity> list = data.getData();
                                    appAdapter.setNewData(list);
                                    appAdapter.loadMoreEnd(true);
                                    handler.sendEmptyMessageDelayed(1, 1000);
                                    refreshSuggestions(key);
                                } else {
                                    runOnUiThread(() -> resultRecycler.setVisibility(View.GONE));
                                    refreshSuggestions(key);
                                }
                            }
                        }

                        @Override
                        public void onFinish() {
                            HiddenSplash(false);
                        }

                        @Override
                        public void onError(com.lzy.okgo.model.Response<SearchResultAndroidListEntity> response) {
                            super.onError(response);
                            runOnUiThread(() -> resultRecycler.setVisibility(View.GONE));
                            refreshSuggestions(key);
                        }

                        @Override
                        public void onStart(Request<SearchResultAndroidListEntity, ? extends Request> request) {
                            HiddenSplash(true);
                        }

                        @Override
                        public SearchResultAndroidListEntity convertResponse(Response response) throws Throwable {
                            SearchResultAndroidListEntity data = JSON.parseObject(response.body().string(), SearchResultAndroidListEntity.class);
                            return data;
                        }
                    });
        }
    }

    /**
     * Only afterTextChanged acts. It runs on every change, including setText from chips,
     * suggestion rows and clearInput.
     */
    class SearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (searchEdit.getText() != null
                    && !StringUtils.isEmpty(searchEdit.getText().toString())
                    && !StringUtils.isBlank(searchEdit.getText().toString())) {
                String text = searchEdit.getText().toString();
                clearButton.setVisibility(View.VISIBLE);
                // The raw, untrimmed text is the quick-search key, and a new request is sent for
                // each change.
                postSearchEvent(text);
                if (resultLayout.getVisibility() != View.VISIBLE) {
                    resultLayout.setVisibility(View.VISIBLE);
                }
                if (historyContainer.getVisibility() == View.VISIBLE) {
                    historyContainer.setVisibility(View.GONE);
                }
                if (suggestContainer.getVisibility() == View.VISIBLE) {
                    suggestContainer.setVisibility(View.GONE);
                }
            } else {
                // Empty branch: clears the suggestion rows, hides the results and the clear
                // button, shows history if there is any, and shows hot words once they have
                // loaded.
                suggestions.clear();
                clearButton.setVisibility(View.GONE);
                historyItems = loadSearchHistory();
                resultLayout.setVisibility(View.GONE);
                if (historyItems == null || historyItems.size() <= 0) {
                    historyContainer.setVisibility(View.GONE);
                } else {
                    showHistory();
                }
                if (!StringUtils.isEmpty(hotWordsText)) {
                    suggestContainer.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Any page change, by swipe or tab tap, runs doSearch again for the new page. doSearch and
     * itemListener detach this listener around their own setCurrentItem calls to avoid running a
     * second search.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            doSearch();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
    };

    private final TextView.OnEditorActionListener editorListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, final int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                doSearch();
            }
            // Returning false lets the editor's default action handling continue after the search
            // starts.
            return false;
        }
    };

    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.btn_clear:
                    // Emptying the text fires the watcher's empty branch. requestFocus then fires
                    // the focus listener if the box did not already have focus.
                    clearInput();
                    searchEdit.requestFocus();
                    resultLayout.setVisibility(View.GONE);
                    tabsContainer.setVisibility(View.INVISIBLE);
                    break;
                case R.id.btn_clear_action:
                    // Wipes the stored history and the chips. Reloading then leaves historyItems
                    // as an empty list.
                    AppPreferences.setHistoryRecord("");
                    historyItems = loadSearchHistory();
                    historyLayout.removeAllViews();
                    if (historyContainer.getVisibility() == View.VISIBLE) {
                        historyContainer.setVisibility(View.GONE);
                    }
                    if (resultLayout.getVisibility() == View.VISIBLE) {
                        resultLayout.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    private final AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The click position indexes suggestions. Selected rows are the three scope rows from
            // buildSuggestions: they put their value in the box, move the pager without firing
            // pageListener, clear the other launch flags and search. Any other row is an app name,
            // and its label is searched.
            LabelItem selectedItem = suggestions.get(position);
            if (selectedItem.isSelected()) {
                searchEdit.setText(selectedItem.getValue());
                // The label prefixes are the ones built in buildSuggestions. The Android row goes
                // to page 1, the emu row to page 2 and the topic row to page 3.
                if (selectedItem.getLabel().contains("搜索安卓游戏:")) {
                    viewPager.removeOnPageChangeListener(pageListener);
                    viewPager.setCurrentItem(1);
                    viewPager.addOnPageChangeListener(pageListener);
                    // Clearing the other flags stops a pending launch flag from sending doSearch
                    // to a different page than the one chosen here.
                    isEmuSearch = false;
                    isTopicSearch = false;
                    doSearch();
                }
                if (selectedItem.getLabel().contains("搜索移植游戏:")) {
                    viewPager.removeOnPageChangeListener(pageListener);
                    viewPager.setCurrentItem(2);
                    viewPager.addOnPageChangeListener(pageListener);
                    isAndroidSearch = false;
                    isTopicSearch = false;
                    doSearch();
                }
                if (selectedItem.getLabel().contains("搜索论坛:")) {
                    viewPager.removeOnPageChangeListener(pageListener);
                    viewPager.setCurrentItem(3);
                    viewPager.addOnPageChangeListener(pageListener);
                    isAndroidSearch = false;
                    isEmuSearch = false;
                    doSearch();
                }
            } else {
                searchEdit.setText(selectedItem.getLabel());
                doSearch();
            }
        }
    };

    /**
     * Keeps history as a comma-separated string, newest first. With 16 or more entries, the entry
     * at index 15 is removed with its leading comma before adding. If the record text already
     * contains the keyword, nothing is added or moved. For example, record "a,b" and keyword "c"
     * give "c,a,b".
     */
    private void saveHistory(String keyword) {
        String historyRecord = AppPreferences.getHistoryRecord();
        if (!StringUtils.isEmpty(historyRecord)) {
            String[] split = historyRecord.split(",");
            if (split != null && split.length >= 16) {
                historyRecord = historyRecord.replace("," + split[15], "");
            }
            if (!historyRecord.contains(keyword)) {
                historyRecord = keyword + "," + historyRecord;
            }
        } else {
            historyRecord = keyword;
        }
        keyword = historyRecord;
        AppPreferences.setHistoryRecord(keyword);
    }

    /**
     * Returns false when the path does not exist or File throws, and true otherwise.
     */
    private boolean fileExists(String dbPath) {
        try {
            File f = new File(dbPath);
            if (!f.exists()) return false;
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Builds the suggestion rows: three selected scope rows first, in the order Android, emu,
     * topic, each carrying the input as its value. App names from AppNameSearcher follow when its
     * database file exists. For example, names [x, y] give [Android, emu, topic, x, y].
     */
    private List<LabelItem> buildSuggestions(String input) {
        if (fileExists(AppNameSearcher.DB_PATH)) {
            AppNameSearcher searcher = AppNameSearcher.getInstance();
            // Names are appended to the shared suggestions field, which refreshSuggestions has
            // just cleared, and that same list is returned.
            ArrayList<String> result = searcher.searchAppNames(input);

            for (int i = 0; i < result.size(); i++) {
                LabelItem suggestion = new LabelItem();
                suggestion.setLabel(result.get(i));
                // Name rows carry their index as value, but itemListener searches their label
                // instead.
                suggestion.setValue("" + i);
                suggestions.add(suggestion);
            }

            LabelItem topicSuggestion = new LabelItem();
            topicSuggestion.setLabel("搜索论坛:" + input.toString());
            topicSuggestion.setValue(input.toString());
            topicSuggestion.setSelected(true);
            // Each scope row is inserted at 0 in reverse order, so the Android row ends first, the
            // emu row second and the topic row third.
            suggestions.add(0, topicSuggestion);

            LabelItem emuSuggestion = new LabelItem();
            emuSuggestion.setLabel("搜索移植游戏:" + input.toString());
            emuSuggestion.setValue(input.toString());
            emuSuggestion.setSelected(true);
            suggestions.add(0, emuSuggestion);

            LabelItem androidSuggestion = new LabelItem();
            androidSuggestion.setLabel("搜索安卓游戏:" + input.toString());
            androidSuggestion.setValue(input.toString());
            androidSuggestion.setSelected(true);
            suggestions.add(0, androidSuggestion);

            return suggestions;
        } else {
            // Without the database file, only the three scope rows are built, in a new list.
            List<LabelItem> suggestions = new ArrayList<>();

            LabelItem topicSuggestion = new LabelItem();
            topicSuggestion.setLabel("搜索论坛:" + input.toString());
            topicSuggestion.setValue(input.toString());
            topicSuggestion.setSelected(true);
            suggestions.add(0, topicSuggestion);

            LabelItem emuSuggestion = new LabelItem();
            emuSuggestion.setLabel("搜索移植游戏:" + input.toString());
            emuSuggestion.setValue(input.toString());
            emuSuggestion.setSelected(true);
            suggestions.add(0, emuSuggestion);

            LabelItem androidSuggestion = new LabelItem();
            androidSuggestion.setLabel("搜索安卓游戏:" + input.toString());
            androidSuggestion.setValue(input.toString());
            androidSuggestion.setSelected(true);
            suggestions.add(0, androidSuggestion);

            return suggestions;
        }
    }

    private void refreshSuggestions(final String text) {
        // Runs after each quick-search reply. The field is reassigned because buildSuggestions may
        // return a new list, and a new adapter is made so the list view and itemListener read the
        // same rows.
        suggestions.clear();
        suggestions = buildSuggestions(text);
        suggestAdapter = new TextItemAdapter(this, suggestions);
        suggestListView.setOnItemClickListener(itemListener);
        suggestListView.setAdapter(suggestAdapter);
    }

    /**
     * Network type from the previous refreshStatus tick. It starts at -1, so a first reading of 0
     * or 1 counts as a change.
     */
    private int lastNetType = -1;
}

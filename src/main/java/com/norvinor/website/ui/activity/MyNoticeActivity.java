/*
 * Hosts six tabs of followed content in a ViewPager and keeps a shared title bar in step with the
 * selected tab. On the first two tabs, the fragment's keyword drives a search mode: null means not
 * searching, and any non-null value, even an empty one, shows a search field. updateTitleForPage
 * reads that keyword and switches the bar between title mode and search mode. It also reattaches
 * the action and editor listeners so they act on the current tab's fragment. The remaining tabs
 * show only the fixed title.
 */
package com.norvinor.website.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.norvinor.website.R;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.ui.adapter.MainTabAdapter;
import com.norvinor.website.ui.fragment.FavEmuGameFragment;
import com.norvinor.website.ui.fragment.FavGameFragment;
import com.norvinor.website.ui.fragment.FavSubjectFragment;
import com.norvinor.website.ui.fragment.MyNoticeCpListFragment;
import com.norvinor.website.ui.fragment.MyNoticeUserListFragment;
import com.norvinor.website.ui.fragment.TopicListFragment;
import com.norvinor.website.util.StringUtils;
import com.norvinor.website.util.dialog.UiHelper;
import com.norvinor.website.util.ui.ViewHelper2;
import com.norvinor.website.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class MyNoticeActivity extends BaseActivity {

    private TextView titleText;
    private EditText searchEditText;

    private TextView actionText;
    /**
     * Shown as the action view's left icon while not searching; in search mode the icon is removed
     * and a text label takes its place.
     */
    private Drawable clearIcon;
    private String title;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * The order sets the tab positions. Titles match by index, and onActivityResult selects tabs 2
     * and 3 by position.
     */
    private List<Fragment> fragments;
    private List<String> tabTitles;

    private FavGameFragment favGameFragment;
    private FavEmuGameFragment favEmuGameFragment;
    private FavSubjectFragment favSubjectFragment;
    private TopicListFragment topicListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mine_my_notice_list);

        // Title, search field and action view come from the shared title bar through ViewHelper2.
        titleText = ViewHelper2.getLeftView(this);
        searchEditText = ViewHelper2.getEditText(this);
        actionText = ViewHelper2.getRightView(this);
        title = "我的关注";
        clearIcon = ContextCompat.getDrawable(this, R.drawable.ic_action_clear_text);

        showMessage(title);

        initView();

    }

    private void initView() {

        tabLayout = findViewById(R.id.tabs_result_tabs);
        viewPager = findViewById(R.id.viewpager_result_content);
        tabLayout.setBackgroundColor(AppPreferences.getSkinColorValue());
        MyNoticeUserListFragment userListFragment = new MyNoticeUserListFragment();
        MyNoticeCpListFragment cpListFragment = new MyNoticeCpListFragment();
        favGameFragment = new FavGameFragment();
        favSubjectFragment = new FavSubjectFragment();
        favEmuGameFragment = new FavEmuGameFragment();
        // Created through the Kotlin companion factory instead of a constructor.
        topicListFragment = TopicListFragment.Companion.newInstance();

        fragments = new ArrayList<>();
        fragments.add(favGameFragment);
        fragments.add(favEmuGameFragment);
        fragments.add(topicListFragment);
        fragments.add(favSubjectFragment);
        fragments.add(userListFragment);
        fragments.add(cpListFragment);

        tabTitles = new ArrayList<>();
        tabTitles.add("关注游戏");
        tabTitles.add("移植游戏");
        tabTitles.add("关注帖子");
        tabTitles.add("关注专题");
        tabTitles.add("关注的人");
        tabTitles.add("关注厂商");

        MainTabAdapter adapter = new MainTabAdapter(getSupportFragmentManager(), fragments, tabTitles);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // Runs once for the initial page; the listener below repeats it on each page change.
        updateTitleForPage();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateTitleForPage();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 1: when a user identifier is stored, jumps to tab 3, the subject
            // fragment; otherwise to tab 2, the topic list.
            case 1:
                if (favSubjectFragment == null) {
                    return;
                }
                if (!StringUtils.isEmpty(AppPreferences.getUserIdentifier())) {
                    viewPager.setCurrentItem(3);
                } else {
                    viewPager.setCurrentItem(2);
                }
                break;
        }
    }

    private void updateTitleForPage() {
        int currentItem = viewPager.getCurrentItem();
        // The tab is identified by comparing against the held fragment reference, so this depends
        // on the list order set in initView.
        if (fragments.get(currentItem) == favGameFragment) {

            actionText.setVisibility(View.VISIBLE);
            // A null keyword means not searching: show the title and clear icon, hide the field
            // and close the keyboard.
            if (favGameFragment.getKeyword() == null) {
                titleText.setText(title);
                actionText.setCompoundDrawablesWithIntrinsicBounds(clearIcon, null, null, null);
                actionText.setText("");
                searchEditText.setVisibility(View.GONE);
                if (UiHelper.isKeyboardShown(this)) {
                    UiHelper.hideKeyboardIfShown(currentActivity);
                }
            } else {
                // Search mode: the field shows the current keyword with the cursor at its end, and
                // the soft keyboard opens.
                titleText.setText("");
                actionText.setCompoundDrawables(null, null, null, null);
                actionText.setText("取消");
                searchEditText.setVisibility(View.VISIBLE);
                searchEditText.setText(favGameFragment.getKeyword());
                searchEditText.setFocusable(true);
                searchEditText.requestFocus();
                searchEditText.setSelection(searchEditText.length());
                UiHelper.showSoftInput(currentActivity, searchEditText);
            }

            // Listeners are replaced on each call so they act on the tab shown now. A tap toggles
            // the mode: null becomes an empty keyword, which opens search mode, and any keyword
            // becomes null, which closes it. The bar is then redrawn.
            actionText.setOnClickListener(v -> {
                if (favGameFragment.getKeyword() == null) {
                    favGameFragment.setKeyword("");
                } else {
                    favGameFragment.setKeyword((String) null);
                }
                updateTitleForPage();
            });

            // The search key applies the typed text as the keyword. Returning false leaves the
            // input method's default handling in place.
            searchEditText.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    favGameFragment.setKeyword(searchEditText.getText() == null ? "" :
                            searchEditText.getText().toString());
                }
                return false;
            });

        } else if (fragments.get(currentItem) == favEmuGameFragment) {
            actionText.setVisibility(View.VISIBLE);
            if (favEmuGameFragment.getKeyword() == null) {
                titleText.setText(title);
                actionText.setCompoundDrawablesWithIntrinsicBounds(clearIcon, null, null, null);
                actionText.setText("");
                searchEditText.setVisibility(View.GONE);
                if (UiHelper.isKeyboardShown(this)) {
                    UiHelper.hideKeyboardIfShown(currentActivity);
                }
            } else {
                titleText.setText("");
                actionText.setCompoundDrawables(null, null, null, null);
                actionText.setText("取消");
                searchEditText.setVisibility(View.VISIBLE);
                searchEditText.setText(favEmuGameFragment.getKeyword());
                searchEditText.setFocusable(true);
                searchEditText.requestFocus();
                searchEditText.setSelection(searchEditText.length());
                UiHelper.showSoftInput(currentActivity, searchEditText);
            }

            actionText.setOnClickListener(v -> {

                if (favEmuGameFragment.getKeyword() == null) {
                    favEmuGameFragment.setKeyword("");
                } else {
                    favEmuGameFragment.setKeyword((String) null);
                }

                updateTitleForPage();
            });

            searchEditText.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    favEmuGameFragment.setKeyword(searchEditText.getText() == null ? "" :
                            searchEditText.getText().toString());
                }
                return false;
            });
        } else {
            // Tabs without search hide the field and the action and close the keyboard.
            titleText.setText(title);
            searchEditText.setVisibility(View.GONE);
            actionText.setVisibility(View.GONE);
            if (UiHelper.isKeyboardShown(this)) {
                UiHelper.hideKeyboardIfShown(currentActivity);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The game tab's fragment sees the back key first; the activity handles it normally only
        // when the fragment does not take it.
        if (favGameFragment != null && !favGameFragment.interceptBackPress()) {
            super.onBackPressed();
        }
    }
}

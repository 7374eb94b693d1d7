/*
 * Shows three tabs in a ViewPager linked to a TabLayout: two MainTypeTagFragment pages created
 * with "App" and "Emu", and one MainTypeCompanyFragment. initViews, an override of BaseFragment,
 * builds the pages, the adapter and the tab listener. setCurrentTab either moves the pager at once
 * or stores the index in initialPosition until initViews applies it, and initialPosition is reset
 * to 0 after use. The selected tab's title is shown bold and the others plain.
 */
package com.norvinor.website.ui.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.SparseArray;
import android.view.View;

import com.norvinor.core.graphics2.LogUtil;
import com.norvinor.core.titlebar.TitleBar;
import com.norvinor.website.ui.activity.NewHomeActivity;
import com.norvinor.website.ui.adapter.MainTabAdapter;
import com.norvinor.website.util.ui.activity.BaseActivity;
import com.norvinor.website.util.ui.activity.BaseFragment;
import com.gyf.immersionbar.ImmersionBar;
import com.leto.game.fcm.R;

import java.util.Arrays;

public class MainTypeFragment extends BaseFragment {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Indexed by tab position, in the same order as the keys 0 to 2 in fragments.
     */
    private String[] titles=new String[]{"安卓","模拟器","厂商"};
    private NewHomeActivity activity;
    /**
     * Maps page position to page fragment and is passed to MainTabAdapter.
     */
    private SparseArray<Fragment> fragments = new SparseArray<Fragment>();

    /**
     * A pending starting tab, used once and then reset to 0.
     */
    private int initialPosition = 0;

    private MainTabAdapter pagerAdapter;

    /**
     * Factory with no arguments. The starting tab is set later through setCurrentTab.
     */
    public static MainTypeFragment newInstance() {
        MainTypeFragment fragment = new MainTypeFragment();

        return fragment;
    }

    /**
     * With the view built, it moves the pager now. Otherwise the index waits for initViews; e.g.
     * setCurrentTab(2) before creation opens tab 2 and then resets the value to 0.
     */
    public void setCurrentTab(int index) {
        initialPosition = index;
        if (this.isViewCreated()) {
            viewPager.setCurrentItem(initialPosition);
            initialPosition = 0;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BaseActivity) {
            activity = (NewHomeActivity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * When this page becomes visible and is attached, the status bar is set to dark icons.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (getActivity() != null) {
                LogUtil.log(MainTypeFragment.class.getSimpleName(), "isVisibleToUser=" + isVisibleToUser);
                ImmersionBar.with(this)
                        .statusBarDarkFont(true)//设置状态栏图标颜色
                        .init();
            }
        }
    }

    @Override
    public void initViews(View viewRoot) {
        TitleBar titleBar = new TitleBar(viewRoot);
        titleBar.refresh();
        tabLayout = viewRoot.findViewById(R.id.tabLayout);

        viewPager = viewRoot.findViewById(R.id.viewPager);

        // 绑定
        fragments.put(0,MainTypeTagFragment.Companion.newInstance("App"));
        fragments.put(1,MainTypeTagFragment.Companion.newInstance("Emu"));
        fragments.put(2,MainTypeCompanyFragment.Companion.create());

        pagerAdapter = new MainTabAdapter(getChildFragmentManager(), fragments,
                Arrays.asList(titles));
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // Selected and reselected tabs get a bold span over their whole title, while an unselected
        // tab reverts to the plain string from titles.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab != null) {
                    SpannableStringBuilder spanStr = new SpannableStringBuilder(titles[tab.getPosition()]);
                    spanStr.setSpan(new StyleSpan(Typeface.BOLD), 0, spanStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tab.setText(spanStr);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab != null) {
                    String spanStr = titles[tab.getPosition()];
                    tab.setText(spanStr);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (tab != null) {
                    SpannableStringBuilder spanStr = new SpannableStringBuilder(titles[tab.getPosition()]);
                    spanStr.setSpan(new StyleSpan(Typeface.BOLD), 0, spanStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tab.setText(spanStr);
                }
            }
        });

        // If the starting tab is already selected, select() fires onTabReselected, so its title is
        // bolded either way; the reset to 0 makes later rebuilds start at the first tab.
        viewPager.setCurrentItem(initialPosition);
        TabLayout.Tab tab = tabLayout.getTabAt(initialPosition);
        if (tab != null) {
            tab.select();
        }
        initialPosition = 0;
    }

    @Override
    public int getLayoutId() {
        // The layout that initViews receives as viewRoot, holding the tabLayout and viewPager ids.
        return R.layout.fragments_main_type;
    }


}

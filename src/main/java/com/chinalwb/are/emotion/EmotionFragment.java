/*
 * Emoji picker fragment: after its layout is inflated, it loads the emoji resource array, splits
 * it into pages, shows each page as a six-column grid in a ViewPager and keeps a dot indicator in
 * step with the selected page. Clicks from each page's EmojiAdapter go to whatever listener
 * setItemClickListener registered. That listener is read at click time, so it may be set before or
 * after the view exists.
 */
package com.chinalwb.are.emotion;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chinalwb.are.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Emotion Fragment to provide emotion to user to select to use in the RichText.
 *
 */
public class EmotionFragment extends Fragment {

    private ViewPager viewPager;

    private EmojiIndicatorView indicatorView;

    private BasePagerAdapter<List<String>> pagerAdapter;

    private EmojiAdapter.OnEmojiClickListener itemClickListener;

    private List<String> emojis = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_emotion, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views must be bound before setupPager, which uses viewPager and indicatorView directly.
        bindViews(view);

        String[] stringArray = getResources().getStringArray(R.array.emoji);
        emojis = Arrays.asList(stringArray);

        setupPager();
    }

    private void bindViews(View view) {
        viewPager = view.findViewById(R.id.view_pager);
        indicatorView = view.findViewById(R.id.indicator_view);
    }

    private void setupPager() {
        List<List<String>> pages = new ArrayList<>();
        List<String> currentPage = new ArrayList<>();

        // Each page takes 17 emojis and then the marker, making 18 cells, or three rows of six.
        // With 40 emojis, the first page closes on the 17th, the second on the 34th, and the last
        // 6 form a third page of 7 cells. The size check never sees more than 16 because a full
        // page is replaced right away.
        for (String emojii : emojis) {
            if (currentPage.size() < 16) {
                currentPage.add(emojii);
            } else if (currentPage.size() == 16) {
                currentPage.add(emojii);
                currentPage.add("删除");
                pages.add(currentPage);

                currentPage = new ArrayList<>();
            }
        }
        // A leftover partial page also ends with the marker; an empty array yields no pages and no
        // dots.
        if (currentPage.size() > 0) {
            currentPage.add("删除");
            pages.add(currentPage);
        }

        pagerAdapter = new BasePagerAdapter<>(R.layout.item_viewpager_emotion);
        pagerAdapter.setItemBinder(new BasePagerAdapter.ItemBinder<List<String>>() {
            @Override
            public void bindItem(View view, List<String> data) {
                initEmojiList(view, data);
            }
        });
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.setData(pages);

        // One dot per page; dot 0 starts selected, matching the pager's initial page.
        indicatorView.setIndicatorCount(pages.size());

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Starts at 0 because the pager opens on page 0 and setIndicatorCount selects dot 0.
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

    private void initEmojiList(View emotionView, List<String> emojis) {
        RecyclerView recyclerView = emotionView.findViewById(R.id.rv);
        // Six columns match the one-sixth cell height that EmojiAdapter computes.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 6));
        EmojiAdapter adapter = new EmojiAdapter(emojis, getContext());
        adapter.setListener(new EmojiAdapter.OnEmojiClickListener() {
            @Override
            public void onEmojiClick(View view, String emoji) {
                if (itemClickListener != null) {
                    itemClickListener.onEmojiClick(view, emoji);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    public void setItemClickListener(EmojiAdapter.OnEmojiClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

}

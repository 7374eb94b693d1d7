/*
 * Shows a two-page pager of subject grids. The first page lists subjects stored locally as a JSON
 * array in app preferences; the second pages through the current user's subjects fetched from a
 * server. Selecting a page clears that grid, shows the splash overlay and reloads its data, and
 * onResume repeats the reload for whichever tab is current. A dialog adds a new local subject: it
 * checks for a duplicate title against the stored JSON, then appends the subject to localSubjects
 * and writes the whole list back. Tapping a cell opens a detail screen for a result, and a result
 * flagged as a local upload switches the pager to the uploaded page.
 */
package com.norvinor.website.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.callback.AbsCallback;

import com.norvinor.core.widget.EmptyView;
import com.norvinor.website.R;
import com.norvinor.website.data.entity.SubjectEntity;
import com.norvinor.website.data.entity.SubjectListEntity;
import com.norvinor.website.http.RequestFactory;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.settings.DensityUtils;
import com.norvinor.website.ui.adapter.DetailAdapter;
import com.norvinor.website.ui.adapter.SubjectAdapter2;
import com.norvinor.website.ui.widget.CustomTabLayout.TabLayout;
import com.norvinor.website.ui.widget.CustomView.ColorPressChangeTextView;
import com.norvinor.website.ui.widget.smooth.SmoothCheckBox;
import com.norvinor.website.ui.widget.MyViewPager;
import com.norvinor.website.util.StringUtils;
import com.norvinor.website.util.dialog.UiHelper;
import com.norvinor.website.util.ui.activity.BaseActivity;
import com.alibaba.fastjson.JSON;
import com.daimajia.swipe.util.Attributes;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import okhttp3.Response;

/**
 * 我的专题
 */
public class MySubjectActivity extends BaseActivity {

    /**
     * Intent extra naming the pager page to open at startup; onCreate reads it, defaulting to 0,
     * the local page.
     */
    public final static String EXTRA_PAGER_INDEX = "extra_pager_index";

    private MyViewPager viewPager;
    private GridView localGrid, uploadedGrid;
    private EmptyView localEmptyView,uploadedEmptyView;
    private TextView addButton;
    private  SubjectAdapter2 localAdapter,uploadedAdapter;
    /**
     * Last list parsed from preferences; a new subject is appended here and the whole list is
     * serialized back, so it must match the stored JSON before an add.
     */
    private List<SubjectEntity> localSubjects;
    /**
     * Accumulates uploaded subjects across pages; its pageIndex and hasGetAll drive the scroll
     * listener's next-page request.
     */
    private SubjectListEntity uploadedSubjects;
    /**
     * Set in a request's onStart and cleared in onFinish; loadUploadedPage returns immediately
     * while it is set.
     */
    private boolean loading;
    /**
     * Last selected pager page, 0 for local and 1 for uploaded; onResume uses it to choose which
     * list to reload.
     */
    private int currentTab = 0;

    /**
     * Each selection empties that page's grid and shows the splash before reloading;
     * loadLocalSubjects hides the splash directly, while the uploaded load hides it in the
     * request's onFinish.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Recorded before loading so that onResume later reloads the same page.
            currentTab = position;
            switch (position) {
                case 0:
                    localAdapter.setSubjects(null);
                    HiddenSplash(true);
                    loadLocalSubjects();
                    break;
                case 1:
                    uploadedAdapter.setSubjects(null);
                    HiddenSplash(true);
                    // Requesting page 1 makes onSuccess clear the accumulated uploaded list before
                    // adding results.
                    loadUploadedPage(1);
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    // 生成一个本地专题中未使用的随机id，列表未初始化时返回-2
    private int generateLocalId() {
        if (localSubjects != null) {
            int a = 0;
            Random random1 = new Random();
            boolean contain = true;
            // Draws values in 0..99999 until one matches no existing localId. With n stored
            // subjects, each draw collides with chance n/100000; for example, 50 subjects gives
            // 0.05%, so the loop usually ends on the first draw.
            while (contain) {
                boolean contain1 = false;
                a = random1.nextInt(100000);
                for (SubjectEntity subject : localSubjects) {
                    if (subject.getLocalId() == a) {
                        contain1 = true;
                        break;
                    }
                }
                contain = contain1;
            }
            return a;
        }
        return -2;
    }

    /**
     * Checks the boxes in order and returns the first checked one's code (0 single, 1 blue, 2
     * black), or 0 when none is checked.
     */
    private int getStyle(SmoothCheckBox singlePattern, SmoothCheckBox bluePattern, SmoothCheckBox blackPattern) {
        if (singlePattern.isChecked()) {
            return 0;
        } else if (bluePattern.isChecked()) {
            return 1;
        } else if (blackPattern.isChecked()) {
            return 2;
        }
        return 0;
    }

    /**
     * Builds fresh adapters, empty views and click handlers, resets both in-memory lists and loads
     * the local page; onResume calls it again on the local tab, so each call replaces the adapters
     * and empties the uploaded accumulator.
     */
    private void initView() {
        localAdapter = new SubjectAdapter2(this);
        uploadedAdapter = new SubjectAdapter2(this);
        localGrid.setAdapter(localAdapter);
        localEmptyView.setText("创建一个专题吧");
        localGrid.setEmptyView(localEmptyView);
        uploadedGrid.setAdapter(uploadedAdapter);
        uploadedEmptyView.setText("未上传专题");
        uploadedGrid.setEmptyView(uploadedEmptyView);
        localSubjects = new ArrayList<>();
        uploadedSubjects = new SubjectListEntity();
        // Swipe mode that lets more than one cell stay open at a time.
        localAdapter.setMode(Attributes.Mode.Multiple);

        uploadedAdapter.setMode(Attributes.Mode.Multiple);
        localGrid.setSelected(false);
        uploadedGrid.setSelected(false);
        // Must be bound before loadLocalSubjects or loadUploadedPage runs, because both set its
        // visibility.
        addButton = findViewById(R.id.imgBtnRefresh);
        addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showSubjectDialog();
            }
        });
        loadLocalSubjects();
        localGrid.setOnItemClickListener(itemClickListener);
        uploadedGrid.setOnItemClickListener(itemClickListener);
    }

    /**
     * Replaces localSubjects with the list parsed from preferences, or with a new empty list when
     * nothing is stored, and shows the add button, which only the local page offers.
     */
    private void loadLocalSubjects(){
        addButton.setVisibility(View.VISIBLE);
        String jsonSubjects = AppPreferences.getMySubject();
        if (!StringUtils.isEmpty(jsonSubjects)) {
            localSubjects = JSON.parseArray(jsonSubjects, SubjectEntity.class);
        } else {
            localSubjects = new ArrayList<>();
        }
        localAdapter.setSubjects(localSubjects);
        // No network is involved, so the splash is hidden as soon as the adapter has the list.
        HiddenSplash(false);
    }

    /**
     * Builds the create dialog: two title fields, three mutually exclusive style boxes, and a
     * confirm button that validates, rejects duplicate titles and persists the subject.
     */
    private void showSubjectDialog() {
        LayoutInflater inflater = LayoutInflater.from(currentActivity);
        View dialogView = inflater.inflate(R.layout.subject_new_dialog, null);
        final EditText titlePart1 = dialogView.findViewById(R.id.text_ctrl_title_1);
        final EditText titlePart2 = dialogView.findViewById(R.id.text_ctrl_title_2);
        final AlertDialog dialog = new AlertDialog.Builder(currentActivity).create();
        View dialogTitle = dialogView.findViewById(R.id.text_ctrl_title);
        dialogTitle.setVisibility(View.VISIBLE);
        View dialogTitle2 = dialogView.findViewById(R.id.text_ctrl_title2);
        dialogTitle2.setVisibility(View.VISIBLE);
        titlePart1.setVisibility(View.VISIBLE);
        titlePart2.setVisibility(View.VISIBLE);
        titlePart1.setHint("专题名称1");
        // Only the first field gets a 20-character cap; the 7-character limit for two-part titles
        // is checked on confirm.
        titlePart1.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        final TextView dialogContentView = dialogView.findViewById(R.id.content);
        dialogContentView.setVisibility(View.GONE);
        LinearLayout patternLayout = dialogView.findViewById(R.id.pattern);
        patternLayout.setVisibility(View.VISIBLE);
        final SmoothCheckBox singlePattern = dialogView.findViewById(R.id.check_single);
        singlePattern.setChecked(true);
        final SmoothCheckBox bluePattern = dialogView.findViewById(R.id.check_double);
        final SmoothCheckBox blackPattern = dialogView.findViewById(R.id.check_all);

        // Each box unchecks the other two when it becomes checked, so a user change leaves at most
        // one checked.
        singlePattern.setOnCheckedChangeListener(new SmoothCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked) {
                if (isChecked) {
                    bluePattern.setChecked(false);
                    blackPattern.setChecked(false);
                }
            }
        });
        bluePattern.setOnCheckedChangeListener(new SmoothCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked) {
                if (isChecked) {
                    singlePattern.setChecked(false);
                    blackPattern.setChecked(false);
                }
            }
        });
        blackPattern.setOnCheckedChangeListener(new SmoothCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked) {
                if (isChecked) {
                    singlePattern.setChecked(false);
                    bluePattern.setChecked(false);
                }
            }
        });

        // The rows around the boxes forward taps through performClick, so tapping a row toggles
        // its box and runs the same exclusivity listener.
        LinearLayout singlePatternLayout = dialogView.findViewById(R.id.click1);
        LinearLayout bluePatternLayout = dialogView.findViewById(R.id.click2);
        LinearLayout blackPatternLayout = dialogView.findViewById(R.id.click3);

        singlePatternLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                singlePattern.performClick();
            }
        });
        bluePatternLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bluePattern.performClick();
            }
        });
        blackPatternLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                blackPattern.performClick();
            }
        });

        Button yesButton = dialogView.findViewById(R.id.btn_yes_dialog);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String title1 = titlePart1.getText().toString();
                String title2 = titlePart2.getText().toString();
                // Empty first title is rejected first. A second title is allowed only when the
                // first has at most 7 characters: "ABCDEFGH" plus "X" is rejected, while "ABCDEFG"
                // plus "X" passes.
                if (StringUtils.isEmpty(title1)) {
                    UiHelper.showToast(currentActivity, "请输入专题名称");
                } else if (!StringUtils.isEmpty(title2) && title1.length() > 7) {
                    UiHelper.showToast(currentActivity, "使用两个专题名称的时候每个字数不得超过7个");
                } else {
                    if (!StringUtils.isEmpty(title2)) {
                        // The two parts are joined with a newline into one title, and duplicates
                        // are compared against that combined string.
                        title1 += "\n" + title2;
                    }
                    // Duplicates are checked against the stored JSON, not localSubjects, using
                    // exact case-sensitive equals.
                    String jsonSubjects = AppPreferences.getMySubject();
                    boolean has = false;
                    if (!StringUtils.isEmpty(jsonSubjects)) {
                        List<SubjectEntity> mysSubjects = JSON.parseArray(jsonSubjects, SubjectEntity.class);
                        if (mysSubjects != null && mysSubjects.size() > 0) {
                            for (SubjectEntity subject : mysSubjects) {
                                if (subject.getTitle().equals(title1)) {
                                    has = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (has) {
                        UiHelper.showToast(currentActivity, "已有同名专题,请填写其他名称");
                    } else {
                        SubjectEntity subject = new SubjectEntity();
                        int id = generateLocalId();
                        // -2 means localSubjects is null; nothing is added then, and the dialog
                        // stays open.
                        if (id != -2) {
                            subject.setLocalId(generateLocalId());
                            subject.setTitle(title1);
                            subject.setStyle(getStyle(singlePattern, bluePattern, blackPattern));
                            // The in-memory list is appended and serialized in full, replacing the
                            // stored JSON.
                            localSubjects.add(subject);
                            AppPreferences.setMySubject(JSON.toJSONString(localSubjects));
                            localAdapter.setSubjects(localSubjects);
                            dialog.cancel();
                        }
                    }
                }
            }
        });

        Button noButton = dialogView.findViewById(R.id.btn_no_dialog);
        // The window's content view is set after show(), and the title view is looked up only
        // after that, so these calls must stay in this order.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(dialogView);
        // Clearing this flag lets the dialog's EditText fields bring up the soft keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        TextView message = window.findViewById(R.id.tv_title);
        message.setText("修改专题名称");
        noButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.cancel();
            }
        });
    }

    /**
     * Reads the SubjectEntity from the clicked cell's tag, so the adapter's views must carry one.
     * It passes that subject's local id, album id and style to the detail screen under request
     * code 123, which onActivityResult checks.
     */
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SubjectEntity item = (SubjectEntity)view.getTag();
            Intent intent = new Intent(currentActivity, MySubjectDetailActivity.class);
            intent.putExtra("mysubject_localid", item.getLocalId());
            intent.putExtra("mysubject_albumid", item.getAlbumId());
            intent.putExtra("mysubject_style", item.getStyle());
            startActivityForResult(intent, 123);
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored. For request 123, a true localUpLoad extra moves the pager
        // to the uploaded page, whose listener then reloads it from page 1.
        if (resultCode != Activity.RESULT_OK)
            return;
        if(requestCode == 123 && Boolean.valueOf(data.getBooleanExtra("localUpLoad",false))){
            viewPager.setCurrentItem(1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_backup);
        registerBroadcastReceiver();
        initSplash();
        int unCheckColor = Color.parseColor("#bbFFFFFF");
        final List<View> views = new ArrayList();
        views.add(layoutInflater.inflate(R.layout.fragment_element_subject, null));
        views.add(layoutInflater.inflate(R.layout.fragment_element_subject, null));
        // Both pages inflate the same layout, so each grid and empty view is looked up inside its
        // own page view.
        localGrid = (GridView) views.get(0).findViewById(R.id.grid);
        uploadedGrid = (GridView) views.get(1).findViewById(R.id.grid);
        localEmptyView = (EmptyView)views.get(0).findViewById(R.id.emptyView);
        uploadedEmptyView = (EmptyView)views.get(1).findViewById(R.id.emptyView);
        viewPager = findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(pageChangeListener);
        final List<String> titles = new ArrayList<>();
        titles.add("本地专题");
        titles.add("已上传专题");
        DetailAdapter adapter = new DetailAdapter(views);
        adapter.setTitles(titles);
        viewPager.setAdapter(adapter);
        TabLayout tabs = findViewById(R.id.tabs);
        TabLayout.Tab tab0 = tabs.newTab();
        tab0.setText(Html.fromHtml("<b>" + titles.get(0) + "</b>"));
        tabs.addTab(tab0);
        TabLayout.Tab tab1 = tabs.newTab();
        tab1.setText(titles.get(1));
        tabs.addTab(tab1);
        tabs.setBackgroundColor(AppPreferences.getSkinColorValue());
        // Links the tabs to the pager so that tab taps and swipes stay in step.
        tabs.setupWithViewPager(viewPager);
        View view0 = layoutInflater.inflate(R.layout.item_main_category, null);
        View view1 = layoutInflater.inflate(R.layout.item_main_category, null);
        // Custom views replace the default tab text; the listener below restyles them on
        // selection.
        tabs.getTabAt(0).setCustomView(view0);
        tabs.getTabAt(1).setCustomView(view1);
        TextView tabText0 = (TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.tab_click_txt);
        tabText0.setText(titles.get(0));
        tabText0.setTextColor(Color.WHITE);
        tabText0.getPaint().setFakeBoldText(true);
        TextView tabText1 = (TextView) tabs.getTabAt(1).getCustomView().findViewById(R.id.tab_click_txt);
        tabText1.setText(titles.get(1));
        tabText1.setTextColor(unCheckColor);
        tabs.setSelectedTabIndicatorColor(Color.WHITE);
        tabs.setSelectedTabIndicatorHeight(DensityUtils.dpToPx(currentActivity, 2.5F));
        tabs.setTabTextColors(unCheckColor, Color.WHITE);
        // 选中的标签文字白色加粗，未选中的恢复浅色
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getCustomView() != null) {
                    TextView textView = tab.getCustomView().findViewById(R.id.tab_click_txt);
                    textView.setTextColor(Color.WHITE);
                    textView.getPaint().setFakeBoldText(true);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getCustomView() != null) {
                    TextView textView = tab.getCustomView().findViewById(R.id.tab_click_txt);
                    textView.setTextColor(unCheckColor);
                    textView.getPaint().setFakeBoldText(false);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tabLayout) {
            }
        });
        // initView needs the grids and empty views found above. It must also run before the page
        // selection below, which can start an uploaded-page load that uses addButton.
        initView();
        // Only the uploaded grid loads in pages, so only it gets the scroll listener.
        uploadedGrid.setOnScrollListener(scrollListener);

        ((ColorPressChangeTextView) findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Passing index 1 triggers the uploaded load through onPageSelected.
        int index = getIntent().getIntExtra(EXTRA_PAGER_INDEX, 0);
        viewPager.setCurrentItem(index);
    }

    /**
     * Reloads the current tab whenever the activity returns to the foreground, including right
     * after onCreate; the local tab goes through initView, which rebuilds both adapters.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (currentTab == 0) {
            initView();
        } else {
            loadUploadedPage(1);
        }
    }

    /**
     * Posts a request for one page of the current user's subjects. A result for page 1 replaces
     * the accumulated list, and later pages append to it.
     */
    private void loadUploadedPage(final int pageIndex) {
        if (loading)
            return;
        // Creating subjects applies only to the local page, so the add button is hidden here.
        addButton.setVisibility(View.GONE);
        PostRequest request = (PostRequest) RequestFactory.<SubjectListEntity>postRequest("https://service.example/v99/Info/AlbumList.aspx", currentActivity);
        request.params("Act", "MyAlbum", new boolean[0]);
        request.params("UserId", AppPreferences.getUserIdentifier(), new boolean[0]);
        request.params("Page", pageIndex, new boolean[0]);
        request.execute(new AbsCallback<SubjectListEntity>() {
            @Override
            public SubjectListEntity convertResponse(Response response) throws Throwable {
                SubjectListEntity result = new SubjectListEntity();
                String responseText = response.body().string();
                result.parseResult(responseText);
                return result;
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<SubjectListEntity> result) {
                SubjectListEntity entity = result.body();
                // A nonzero code shows the server message and leaves the current list unchanged.
                if (entity.getCode() == 0) {
                    uploadedSubjects.setPageIndex(entity.getPageIndex());
                    // A page shorter than pageSize marks the end. For example, 7 items with
                    // pageSize 10 sets hasGetAll, so the scroll listener stops requesting; a full
                    // page of 10 leaves it false.
                    uploadedSubjects.setHasGetAll(entity.getSubjects().size() < entity.getPageSize());
                    if (entity.getSubjects().size() > 0) {
                        if (uploadedAdapter == null) {
                            uploadedAdapter = new SubjectAdapter2(MySubjectActivity.this);
                            uploadedGrid.setAdapter(uploadedAdapter);
                        }
                        // Page 1 clears the accumulated items and reattaches the adapter so the
                        // grid starts again from the top; later pages only append.
                        if (entity.getPageIndex() == 1) {
                            uploadedSubjects.getSubjects().clear();
                            uploadedGrid.setAdapter(uploadedAdapter);
                        }
                        uploadedSubjects.getSubjects().addAll(entity.getSubjects());
                        uploadedAdapter.setSubjects(uploadedSubjects.getSubjects());
                    }else if (entity.getPageIndex() == 1) {
                        uploadedSubjects.getSubjects().clear();
                        uploadedAdapter.setSubjects(uploadedSubjects.getSubjects());
                    }
                } else {
                    UiHelper.showToast(currentActivity, entity.getMessage());
                }
            }

            @Override
            public void onFinish() {
                loading = false;
                HiddenSplash(false);
            }

            @Override
            public void onStart(Request<SubjectListEntity, ? extends Request> request) {
                loading = true;
            }

        });
    }

    private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // 接近底部时加载下一页
            int restCount = totalItemCount - firstVisibleItem - visibleItemCount;
            // restCount is the number of items below the visible window, and a load starts only
            // when 1 or 2 remain. For example, 20 total items, first visible 14 and 4 visible
            // gives 2 and requests the next page; a restCount of 0 does not trigger.
            if (restCount < 3 && restCount > 0) {
                // The next page is the last received pageIndex plus one; repeated triggers while a
                // request is running are dropped by the loading check.
                if (uploadedSubjects != null && !uploadedSubjects.isHasGetAll()) {
                    loadUploadedPage(uploadedSubjects.getPageIndex() + 1);
                }
            }
        }
    };

}

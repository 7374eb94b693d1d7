/*
 * Builds the multi-section home screen list. Each MyViewEntity row is bound by its view type to
 * one section renderer, and most renderers fill a nested RecyclerView under a shared title row.
 * Taps on banners, menu entries and title buttons go to handleJump, which maps a server-given jump
 * type to a screen, a web page or a reload of the section's list. Taps on download buttons go to
 * handleAppClick. Sections with download buttons add their nested list to recyclerViews, and a
 * once-per-second message loop started in the constructor walks those lists to redraw button
 * states. The network type seen on the previous tick is kept so that a change between ticks can
 * pause, resume or warn about running downloads.
 */
package com.norvinor.website.ui.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvinor.website.data.database.DownloadDao;
import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.data.entity.AppListEntity;
import com.norvinor.website.data.entity.ChannelItem;
import com.norvinor.website.data.entity.DownloadEntity;
import com.norvinor.website.data.entity.EmuGameEntity;
import com.norvinor.website.data.entity.MyButtonEntity;
import com.norvinor.website.data.entity.MyViewEntity;
import com.norvinor.website.data.entity.SubjectEntity;
import com.norvinor.website.settings.DensityUtils;
import com.norvinor.website.settings.DownloadManager2;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.http.DefaultCallback;
import com.norvinor.website.http.RequestFactory;
import com.norvinor.website.http.ToastCallback;
import com.norvinor.website.main.data.DisplayTypeEnum;
import com.norvinor.website.main.data.GameTypeEnum;
import com.norvinor.website.main.ui.ModuleGameListContainerFragment;
import com.norvinor.website.ui.activity.AppDetailXuanTingActivity;
import com.norvinor.website.ui.activity.AppManagerActivity;
import com.norvinor.website.ui.activity.AppRankListActivity;
import com.norvinor.website.ui.activity.ArticleDetailActivity;
import com.norvinor.website.ui.activity.ArticleListActivity;
import com.norvinor.website.ui.activity.BQMiniGameCentreActivity;
import com.norvinor.website.ui.activity.BindMobileActivity;
import com.norvinor.website.ui.activity.ColorPickerActivity;
import com.norvinor.website.ui.activity.CommentDetailActivity;
import com.norvinor.website.ui.activity.CommentWallActivity;
import com.norvinor.website.ui.activity.ContainerEmptyActivity;
import com.norvinor.website.ui.activity.CpDetailActivity;
import com.norvinor.website.ui.activity.CustomActivity;
import com.norvinor.website.ui.activity.DemandGameDetailActivity;
import com.norvinor.website.ui.activity.DownloadActivity;
import com.norvinor.website.ui.activity.EmuGameDetailActivity;
import com.norvinor.website.ui.activity.GiftActivity;
import com.norvinor.website.ui.activity.GoogleActivity;
import com.norvinor.website.ui.activity.H5GameActivity;
import com.norvinor.website.ui.activity.LoginActivity;
import com.norvinor.website.ui.activity.MyNoticeActivity;
import com.norvinor.website.ui.activity.NewHomeActivity;
import com.norvinor.website.ui.activity.NewUCContentActivity;
import com.norvinor.website.ui.activity.OpenServiceActivity;
import com.norvinor.website.ui.activity.PlayerActivity;
import com.norvinor.website.ui.activity.SubjectDetailActivity;
import com.norvinor.website.ui.activity.UserRankingListActivity;
import com.norvinor.website.ui.activity.WebActivity;
import com.norvinor.website.ui.fragment.SubjectFragment;
import com.norvinor.website.ui.widget.CenterSnapHelper;
import com.norvinor.website.ui.widget.ColumnHorizontalScrollView;
import com.norvinor.website.ui.widget.CustomView.ArcView;
import com.norvinor.website.ui.widget.CustomView.BorderTextView;
import com.norvinor.website.ui.widget.CustomView.ProgressButtonColor;
import com.norvinor.website.ui.widget.DividerLine;
import com.norvinor.website.ui.widget.bannerView.BannerLayout;
import com.norvinor.website.util.AppDownloadHelper;
import com.norvinor.website.util.ImageLoader;
import com.norvinor.website.util.StringUtils;
import com.norvinor.website.util.dialog.DeviceUtils3;
import com.norvinor.website.util.dialog.UiHelper;
import com.norvinor.website.util.handler.MessageCallback;
import com.norvinor.website.util.handler.WeakHandler;
import com.norvinor.website.util.network.downloads.DownloadController;
import com.norvinor.website.util.network.http.BaseEntity;
import com.norvinor.website.util.ui.activity.BaseActivity;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.vallavan.lib.leto.Leto;
import com.vallavan.lib.leto.MgcAccountManager;
import com.leto.game.base.bean.LoginResultBean;
import com.leto.game.base.listener.SyncUserInfoListener;
import com.leto.game.fcm.R;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

/**
 * Also serves as its own handler callback: handleMessage receives the polling tick that the
 * constructor starts and that each tick posts again. Rows are MyViewEntity objects whose
 * getItemType value picks both the layout and the bind method.
 */
public class HomeUiAdapter extends BaseMultiItemQuickAdapter<MyViewEntity, BaseViewHolder> implements MessageCallback {

    /**
     * Host screen used as the context for every intent, request, dialog, layout inflation and
     * image load in this adapter, and checked by refreshDownloadStates to see whether it is on
     * top.
     */
    private Activity activity;
    /**
     * Screen width in pixels, read once in the constructor. Big-picture lists take 15dp off each
     * side of it for their picture width, and both carousels pass it to the scroll view setup.
     */
    private int screenWidth;
    /**
     * One fifth of screenWidth. Carousel cards are this wide minus 30 pixels, and the carousel's
     * left block is two of these wide. For example, a 1080-pixel screen gives 216, so cards are
     * 186 pixels wide and the left block is 432.
     */
    private int itemWidth;
    /**
     * Carries the message-1 tick that runs refreshDownloadStates about once a second for as long
     * as the loop keeps posting it.
     */
    private WeakHandler<MessageCallback> messageHandler;
    /**
     * Nested lists whose visible rows carry download buttons. Bind methods append to it each time
     * they bind such a section, and only setNewData empties it, so one list can appear more than
     * once until the data is replaced.
     */
    private List<RecyclerView> recyclerViews = new ArrayList<>();
    /**
     * Network type seen on the previous tick, using the codes checked in refreshDownloadStates: -1
     * for none, 0 for mobile and 1 for wifi. Comparing it with the current type shows whether the
     * connection changed. It is only updated on ticks that run while the activity is on top.
     */
    private int lastNetworkType;

    /**
     * Reads the screen width and the starting network type, registers a layout for each supported
     * view type, and then starts the polling loop. The data list may be null and is handed
     * straight to the base adapter.
     */
    public HomeUiAdapter(@NonNull Activity activity, @Nullable List<MyViewEntity> data) {
        super(data);
        this.activity = activity;
        this.screenWidth = DensityUtils.getActivityScreenWidth(activity);
        // Integer division, so any remainder pixels are dropped. This matches the five-column span
        // of the menu grid in bindDiyMenuGrid.
        this.itemWidth = this.screenWidth / 5;
        this.messageHandler = new WeakHandler<>(this);
        // Seeding with the current type means the first tick sees no change, so it neither stops
        // nor re-queues running downloads.
        this.lastNetworkType = DeviceUtils3.getNetworkType(activity);
        // Type 1 is the banner, and types 8 and 9 are the two carousels. Every other registered
        // type shares one layout with a title row and a RecyclerView, and convert alone decides
        // how that layout is filled.
        addItemType(1, R.layout.item_home_banner_list);
        addItemType(2, R.layout.item_home_scroll_color_app_list);
        addItemType(3, R.layout.item_home_scroll_color_app_list);
        addItemType(4, R.layout.item_home_scroll_color_app_list);
        addItemType(5, R.layout.item_home_scroll_color_app_list);
        addItemType(6, R.layout.item_home_scroll_color_app_list);
        addItemType(7, R.layout.item_home_scroll_color_app_list);
        addItemType(8, R.layout.item_navigation_carousel);
        addItemType(9, R.layout.item_carousel);
        addItemType(10, R.layout.item_home_scroll_color_app_list);
        addItemType(11, R.layout.item_home_scroll_color_app_list);
        addItemType(12, R.layout.item_home_scroll_color_app_list);
        addItemType(13, R.layout.item_home_scroll_color_app_list);
        // No layout is registered for type 14. onCreateDefViewHolder gives it the empty
        // placeholder view instead.
        addItemType(15, R.layout.item_home_scroll_color_app_list);
        addItemType(16, R.layout.item_home_scroll_color_app_list);
        addItemType(17, R.layout.item_home_scroll_color_app_list);
        addItemType(18, R.layout.item_home_scroll_color_app_list);
        addItemType(19, R.layout.item_home_scroll_color_app_list);
        addItemType(20, R.layout.item_home_scroll_color_app_list);
        addItemType(21, R.layout.item_home_scroll_color_app_list);
        addItemType(22, R.layout.item_home_scroll_color_app_list);
        addItemType(23, R.layout.item_home_scroll_color_app_list);
        addItemType(24, R.layout.item_home_scroll_color_app_list);
        addItemType(25, R.layout.item_home_scroll_color_app_list);

        // Posted at once rather than delayed, so the first refresh runs on the next pass of the
        // message queue instead of a second later.
        messageHandler.sendEmptyMessage(1);
    }

    /**
     * Gives view types below 1, type 14 and anything above 24 a placeholder view instead of asking
     * the base class for its registered layout. convert has no case for those types, so the
     * placeholder row is never filled.
     */
    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        if (viewType < 1 || viewType > 24 || viewType == 14) {
            return createBaseViewHolder(parent, R.layout.emptyview_0_0);
        }
        return super.onCreateDefViewHolder(parent, viewType);
    }

    /**
     * The old rows' nested lists are cleared before the base call rebinds, so the polling loop
     * stops touching views that belong to the previous data. The rebind then registers the new
     * sections' lists again.
     */
    @Override
    public void setNewData(@Nullable List<MyViewEntity> data) {
        recyclerViews.clear();
        super.setNewData(data);
    }

    /**
     * Dispatches on the holder's view type. Types 5 and 6 share bindBigPictureList, which receives
     * the type so it can choose a mode. Types with no case, such as 14 and 25, get no binding at
     * all.
     */
    @Override
    protected void convert(BaseViewHolder helper, MyViewEntity item) {
        int itemViewType = helper.getItemViewType();
        switch (itemViewType) {
            case 1:
                bindBannerList(helper, item);
                break;
            case 2:
                bindDiyMenuGrid(helper,item);
                break;
            case 3:
                bindOpenServiceList(helper,item);
                break;
            case 4:
                bindAppList(helper,item);
                break;
            case 5:
                bindBigPictureList(helper,item,5);
                break;
            case 6:
                bindBigPictureList(helper,item,6);
                break;
            case 7:
                bindAlbumList(helper,item);
                break;
            case 23:
                bindArticleList(helper, item);
                break;
            case 8:
                bindHeaderCarouselSimple(helper, item);
                break;
            case 9:
                bindHeaderCarousel(helper,item);
                break;
            case 10:
                bindScrollPictureList(helper,item);
                break;
            case 11:
                bindScrollCommentList(helper,item);
                break;
            case 12:
                bindOpenServiceAppList(helper,item);
                break;
            case 13:
                bindScrollColorAppList(helper, item);
                break;
            case 15:
                bindRankList(helper, item);
                break;
            case 16:
                bindEmuGameList(helper, item);
                break;
            case 17:
                bindOpenServiceEmuList(helper, item);
                break;
            case 18:
                bindBigPictureEmuList(helper, item);
                break;
            case 19:
                bindScrollPictureEmuList(helper, item);
                break;
            case 20:
                bindMiniGameList(helper, item);
                break;
            case 21:
                bindTopicList(helper, item);
                break;
            case 22:
                bindUserList(helper, item);
                break;
            case 24:
                bindScrollableMenu(helper,item);
                break;
        }
    }

    /**
     * Horizontal strip of articles. When the list is null or empty, the strip is hidden and the
     * title row is still bound, but with no adapter, so a title button with jump type 0 on it
     * returns at once in handleJump.
     */
    private void bindArticleList(BaseViewHolder helper,MyViewEntity item) {
        // Each bind method starts by resetting the top padding, because the holder may last have
        // been bound to a row with a different gap.
        applyTopPadding(helper, item);
        RecyclerView recyclerView = helper.getView(R.id.recyclerView);
        if (item.getDataArticle() == null || item.getDataArticle().size() <= 0) {
            recyclerView.setVisibility(View.GONE);
            bindTitleRow(helper, item, null);
            return;
        }
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity,RecyclerView.HORIZONTAL,false));
        ArticleAdapter articleAdapter = new ArticleAdapter(item.getDataArticle());
        articleAdapter.bindToRecyclerView(recyclerView);
        bindTitleRow(helper, item, articleAdapter);
    }

    /**
     * Banner carousel built from the row's data after filtering. Each tap both reports an ad hit
     * and follows the banner's own jump.
     */
    private void bindBannerList(BaseViewHolder helper,MyViewEntity entity) {
        applyTopPadding(helper, entity);
        ArcView rg = helper.getView(R.id.rg_indicatory);
        // Only a banner sitting at the very first layout position shows its indicator arc. A
        // banner further down hides it.
        if (helper.getLayoutPosition() == 0) {
            rg.setVisibility(View.VISIBLE);
        } else {
            rg.setVisibility(View.GONE);
        }

        // The filter writes into a new list, so the row's own data list is not changed. A null
        // data list gives an empty banner.
        final List<AppEntity> dataBanner = new ArrayList<>();
        for (AppEntity appEntity : entity.getData() == null ? new ArrayList<AppEntity>() : entity.getData()) {
            // Banners with jump type 35 open the mini game centre in handleJump. They are kept
            // only on API level 21 or higher and dropped on older devices.
            if (appEntity.getJumpType() == 35) {
                if (Build.VERSION.SDK_INT >= 21) {
                    dataBanner.add(appEntity);
                }
            } else {
                dataBanner.add(appEntity);
            }
        }

        BannerLayout bannerLayout = helper.getView(com.vallavan.lib.minigame.R.id.banner);
        BannerAdapter bannerAdapter = new BannerAdapter(dataBanner);
        bannerAdapter.setScreenWidth(DensityUtils.getActivityScreenWidth(activity));
        // The tapped entity is read back from the adapter's current data by position, not from the
        // local list.
        bannerAdapter.setOnItemClickListener((adapter, view, position) -> {
            final AppEntity item1 = (AppEntity) adapter.getData().get(position);
            if (item1 == null) {
                return;
            }

            //统计点击
            RequestFactory.getRequest("https://service.appstore.example/v99/Method/Count.aspx", activity)
                    .params("Act", "AdHits")
                    .params("AdId", item1.getAdId())
                    .execute(new DefaultCallback());
            // The hit count goes out first through an asynchronous request whose result is not
            // awaited, so the jump happens at once. Banners pass the entity itself as appEntity,
            // which is what lets jump types 1, 6 and 30 work from a banner; menu and title taps
            // pass null, so those types do nothing there.
            handleJump(item1.getJumpType(), null, item1.getParam(), null, null, item1.getTitle(), null, item1);
        });

        bannerLayout.setAdapter(bannerAdapter);
    }

    /**
     * Sets the container's top padding from the row's splitters value, taken as dp and converted
     * to pixels, and keeps the left, right and bottom padding it already had. Layouts without
     * rl_container are left alone.
     */
    private void applyTopPadding(BaseViewHolder helper,MyViewEntity entity) {
        ViewGroup rl_main = helper.getView(R.id.rl_container);
        if (rl_main == null) {
            return;
        }
        int paddingLeft = rl_main.getPaddingLeft();
        int paddingRight = rl_main.getPaddingRight();
        int paddingBottom = rl_main.getPaddingBottom();
        // Zero or a negative value sets the top padding to 0. Reusing a holder would otherwise
        // keep the gap of whatever row it showed before.
        if (entity.getSplitters() > 0) {
            int topPadding = DensityUtils.dpToPx(activity,entity.getSplitters());
            rl_main.setPadding(paddingLeft,topPadding,paddingRight,paddingBottom);
        } else {
            rl_main.setPadding(paddingLeft,0,paddingRight,paddingBottom);
        }

    }

    /**
     * Vertical list of emulator games in big-picture style. A tap opens the emulator detail page
     * by game id. The list is not added to recyclerViews, so its rows are not polled for download
     * state.
     */
    private void bindBigPictureEmuList(BaseViewHolder helper, MyViewEntity item) {
        applyTopPadding(helper, item);
        RecyclerView recyclerView = helper.getView(R.id.recyclerView);
        if (item.getEmuGameData() == null || item.getEmuGameData().size() <= 0) {
            recyclerView.setVisibility(View.GONE);
            bindTitleRow(helper, item, null);
            return;
        }
        recyclerView.setVisibility(View.VISIBLE);

        // A new holder has no layout manager yet, so the divider is added only on its first bind.
        // Later binds find the manager set below and skip this step, which keeps dividers from
        // stacking up each time the holder is reused.
        if(recyclerView.getLayoutManager() == null){
            DividerLine.Builder builder = new DividerLine.Builder(activity);
            builder.setColorRes(R.color.md_grey_300);
            builder.setDividerSize(0.5f);
            builder.setInset(10f);
            recyclerView.addItemDecoration(builder.build());
        }

        // A new layout manager and a new adapter are created on every bind, so nothing from the
        // previous row's adapter carries over.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setHasFixedSize(true);

        // The picture width is the screen width minus 15dp on each side, converted to pixels.
        final BigPictureAppListEmuAdapter adapter = new BigPictureAppListEmuAdapter(item.getEmuGameData(), screenWidth - DensityUtils.dpToPx(activity, 15f) * 2);
        // The adapter is handed to the title row as the target of a jump type 0 button. handleJump
        // only refills AppListAdapter, BigPictureAppListAdapter and AppListRecycleViewAdapter, so
        // for this adapter such a reload changes nothing.
        bindTitleRow(helper, item, adapter);
        adapter.bindToRecyclerView(recyclerView);
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            EmuGameEntity emuGameEntity = adapter.getItem(position);
            if (emuGameEntity != null) {
                EmuGameDetailActivity.Companion.start(activity, emuGameEntity.getId());
            }
        });
    }

    /**
     * Vertical emulator game list with transparent gaps between items. Unlike the other emulator
     * sections, an empty list returns before bindTitleRow is called, so the title row keeps
     * whatever state the holder last had.
     */
    private void bindEmuGameList(BaseViewHolder helper, MyViewEntity item) {
        applyTopPadding(helper, item);
        RecyclerView recyclerView = helper.getView(R.id.recyclerView);
        if (item.getEmuGameData() == null || item.getEmuGameData().size() <= 0) {
            recyclerView.setVisibility(View.GONE);
            return;
        }
        recyclerView.setVisibility(View.VISIBLE);

        if(recyclerView.getLayoutManager() == null){
            DividerLine.Builder builder = new DividerLine.Builder(activity);
            builder.setColor(Color.TRANSPARENT);
            builder.setDividerSize(10f);
            builder.setInset(10f);
            recyclerView.addItemDecoration(builder.build());
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        final EmuGameAdapter adapter = new EmuGameAdapter(item.getEmuGameData());
        adapter.bindToRecyclerView(recyclerView);
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            EmuGameEntity emuGameEntity = adapter.getItem(position);
            if (emuGameEntity != null) {
                EmuGameDetailActivity.Companion.start(activity, emuGameEntity.getId());
            }
        });
        // The list is registered, so download buttons in its rows are redrawn every tick. Emulator
        // tags are looked up with the fixed version code -666.
        recyclerViews.add(recyclerView);
        bindTitleRow(helper, item, adapter);
    }

    /**
     * Horizontal open-service strip of emulator games. A tap opens the emulator detail page, and
     * the list is not registered for polling.
     */
    private void bindOpenServiceEmuList(BaseViewHolder helper, MyViewEntity item) {
        applyTopPadding(helper, item);
        RecyclerView recyclerView = helper.getView(R.id.recyclerView);
        if (item.getEmuGameData() == null || item.getEmuGameData().size() <= 0) {
            recyclerView.setVisibility(View.GONE);
            bindTitleRow(helper, item, null);
            return;
        }
        recyclerView.setVisibility(View.VISIBLE);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity,RecyclerView.HORIZONTAL,false));
        OpenServiceEmuAdapter adapter = new OpenServiceEmuAdapter(item.getEmuGameData());
        adapter.bindToRecyclerView(recyclerView);
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            EmuGameEntity emuGameEntity = adapter.getItem(position);
            if (emuGameEntity != null) {
                EmuGameDetailActivity.Companion.start(activity, emuGameEntity.getId());
            }
        });
        bindTitleRow(helper, item, adapter);
    }

    /**
     * Horizontal picture strip of emulator games that snaps one item into place after a fling, and
     * is registered for polling.
     */
    private void bindScrollPictureEmuList(BaseViewHolder helper, MyViewEntity item) {
        applyTopPadding(helper, item);
        RecyclerView recyclerView = helper.getView(R.id.recyclerView);
        if (item.getEmuGameData() == null || item.getEmuGameData().size() <= 0) {
            recyclerView.setVisibility(View.GONE);
            bindTitleRow(helper, item, null);
            return;
        }
        recyclerView.setVisibility(View.VISIBLE);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity,RecyclerView.HORIZONTAL,false));
        final ScrollPictureEmuAdapter adapter = new ScrollPictureEmuAdapter(activity, item.getEmuGameData());
        adapter.bindToRecyclerView(recyclerView);
        // SnapHelper installs itself as the RecyclerView's fling listener, and attaching it to a
        // view that already has one throws. The helper is therefore attached only on the holder's
        // first bind and reused afterwards.
        if (recyclerView.getOnFlingListener() == null) {
            LinearSnapHelper snapHelper = new LinearSnapHelper();
            snapHelper.attachToRecyclerView(recyclerView);
        }
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            EmuGameEntity emuGameEntity = adapter.getItem(position);
            if (emuGameEntity != null) {
                EmuGameDetailActivity.Companion.start(activity, emuGameEntity.getId());
            }
        });
        recyclerViews.add(recyclerView);
        bindTitleRow(helper, item, adapter);
    }

    /**
     * Five-column grid of menu entries. Each entry carries its own jump type, action and param,
     * which are passed straight to handleJump along with its text as the title.
     */
    private void bindDiyMenuGrid(BaseViewHolder helper, MyViewEntity item) {
        applyTopPadding(helper, item);

        RecyclerView recyclerView = helper.getView(R.id.recyclerView);
        if (item.getDiyMenu() == null || item.getDiyMenu().size() <= 0) {
            recyclerView.setVisibility(View.GONE);
            bindTitleRow(helper, item, null);
            return;
        }
        recyclerView.setVisibility(View.VISIBLE);

        recyclerView.setLayoutManager(new GridLayoutManager(activity,5));
        final ChannelAdapter channelAdapter = new ChannelAdapter(item.getDiyMenu());
        channelAdapter.bindToRecyclerView(recyclerView);
        channelAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Menu taps pass no target adapter and no appEntity. Entries with jump type 0, 1,
                // 6 or 30 therefore do nothing, and a null param makes types 8, 10, 13, 25 and 29
                // return early.
                final ChannelItem item1 = (ChannelItem) adapter.getData().get(position);
                if (item1 == null) {
                    return;
                }
                handleJump(item1.getJumpType(), item1.getAction(), item1.getParam(), null, null, item1.getText(), null, null);
            }
        });

        bindTitleRow(helper, item, channelAdapter);
    }

    /**
     * The same menu entries as bindDiyMenuGrid, laid out as a single horizontal row instead of a
     * grid. Taps follow the same rules.
     */
    private void bindScrollableMenu(BaseViewHolder helper, MyViewEntity item) {
        applyTopPadding(helper, item);
        RecyclerView recyclerView = helper.getView(R.id.recyclerView);
        if (item.getDiyMenu() == null || item.getDiyMenu().size() <= 0) {
            recyclerView.setVisibility(View.GONE);
            bindTitleRow(helper, item, null);
            return;
        }
        recyclerView.setVisibility(View.VISIBLE);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity,RecyclerView.HORIZONTAL,false));
        final ScrollableMenuAdapter scrollableMenuAdapter = new ScrollableMenuAdapter(item.getDiyMenu());
        scrollableMenuAdapter.bindToRecyclerView(recyclerView);
        scrollableMenuAdapter.setOnItemClickListener((adapter, view, position) -> {
            final ChannelItem item1 = (ChannelItem) adapter.getData().get(position);
            if (item1 == null) {
                return;
            }
            handleJump(item1.getJumpType(), item1.getAction(), item1.getParam(), null, null, item1.getText(), null, null);
        });
        bindTitleRow(helper, item, scrollableMenuAdapter);
    }

    /**
     * Vertical list of mini games. No click listener is set here, so item taps depend only on the
     * nested adapter.
     */
    private void bindMiniGameList(BaseViewHolder helper, MyViewEntity item) {
        applyTopPadding(helper, item);
        RecyclerView recyclerView = helper.getView(R.id.recyclerView);
        if (item.getMiniGameDataList() == null || item.getMiniGameDataList().size() <= 0) {
            recyclerView.setVisibility(View.GONE);
            bindTitleRow(helper, item, null);
            return;
        }
        recyclerView.setVisibility(View.VISIBLE);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        final MiniGameListRecycleViewAdapter miniGameListRecycleViewAdapter = new MiniGameListRecycleViewAdapter(activity, item.getMiniGameDataList());
        miniGameListRecycleViewAdapter.bindToRecyclerView(recyclerView);
        bindTitleRow(helper, item, miniGameListRecycleViewAdapter);
    }

    /**
     * Horizontal open-service strip of apps. It differs from bindOpenServiceAppList only in
     * passing true as the second OpenServiceAdapter argument. Neither list is registered for
     * polling.
     */
    private void bindOpenServiceList(BaseViewHolder helper,MyViewEntity item) {
        applyTopPadding(helper, item);
        RecyclerView recyclerView = helper.getView(R.id.recyclerView);

        if (item.getData() == null || item.getData().size() <= 0) {
            recyclerView.setVisibility(View.GONE);
            bindTitleRow(helper, item, null);
            return;
        }
        recyclerView.setVisibility(View.VISIBLE);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity,RecyclerView.HORIZONTAL,false));
        final OpenServiceAdapter openServiceAdapter = new OpenServiceAdapter(item.getData(), true);
        openServiceAdapter.bindToRecyclerView(recyclerView);
        openServiceAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                AppEntity app = (AppEntity) adapter.getData().get(position);
                if (app == null) {
                    return;
                }

                // The whole AppEntity goes into the intent under extra_app, so the detail screen
                // gets the entity without looking it up again.
                Intent intent = new Intent(activity, AppDetailXuanTingActivity.class);
                intent.putExtra("extra_app",app);
                activity.startActivity(intent);
            }
        });
        bindTitleRow(helper, item, openServiceAdapter);
    }

    /**
     * Vertical app list. It is registered after binding, so the once-a-second refresh updates the
     * download button on each visible row.
     */
    private void bindAppList(BaseViewHolder helper,MyViewEntity item) {
        applyTopPadding(helper, item);
        RecyclerView recyclerView = helper.getView(R.id.recyclerView);
        if (item.getData() == null || item.getData().size() <= 0) {
            recyclerView.setVisibility(View.GONE);
            bindTitleRow(helper, item, null);
            return;
        }
        recyclerView.setVisibility(View.VISIBLE);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        AppListRecycleViewAdapter appListRecycleViewAdapter = new AppListRecycleViewAdapter(activity,item.getData());
        appListRecycleViewAdapter.bindToRecyclerView(recyclerView);
        bindTitleRow(helper, item, appListRecycleViewAdapter);
        recyclerViews.add(recyclerView);
    }

    /**
     * Vertical topic list. Data is given through setNewData before the adapter is attached, while
     * the other sections pass their data to the constructor.
     */
    private void bindTopicList(BaseViewHolder helper,MyViewEntity item) {
        applyTopPadding(helper, item);
        RecyclerView recyclerView = helper.getView(R.id.recyclerView);
        if (item.getDataTopic() == null || item.getDataTopic().size() <= 0) {
            recyclerView.setVisibility(View.GONE);
            bindTitleRow(helper, item, null);
            return;
        }
        recyclerView.setVisibility(View.VISIBLE);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        HomeTopicAdapter albumRecycleViewAdapter = new HomeTopicAdapter();
        albumRecycleViewAdapter.setNewData(item.getDataTopic());
        albumRecycleViewAdapter.bindToRecyclerView(recyclerView);
        bindTitleRow(helper, item, albumRecycleViewAdapter);
    }

    /**
     * Horizontal strip of user cards that reuses the search-result user adapter. Taps are left to
     * that adapter.
     */
    private void bindUserList(BaseViewHolder helper,MyViewEntity item) {
        applyTopPadding(helper, item);
        RecyclerView recyclerView = helper.getView(R.id.recyclerView);
        if (item.getDataUser() == null || item.getDataUser().size() <= 0) {
            recyclerView.setVisibility(View.GONE);
            bindTitleRow(helper, item, null);
            return;
        }
        recyclerView.setVisibility(View.VISIBLE);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity,RecyclerView.HORIZONTAL,false));
        final SearchResultUiUserListAdapter adapter = new SearchResultUiUserListAdapter(activity, item.getDataUser());
        adapter.bindToRecyclerView(recyclerView);
        bindTitleRow(helper, item, adapter);
    }

    /**
     * Horizontal strip of game albums, with the album adapter also given to the title row.
     */
    private void bindAlbumList(BaseViewHolder helper,MyViewEntity item) {
        applyTopPadding(helper, item);
        RecyclerView recyclerView = helper.getView(R.id.recyclerView);
        if (item.getDataAlbum() == null || item.getDataAlbum().size() <= 0) {
            recyclerView.setVisibility(View.GONE);
            bindTitleRow(helper, item, null);
            return;
        }
        recyclerView.setVisibility(View.VISIBLE);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity,RecyclerView.HORIZONTAL,false));
        SubjectRecycleViewAdapter albumRecycleViewAdapter = new SubjectRecycleViewAdapter(item.getDataAlbum());
        albumRecycleViewAdapter.bindToRecyclerView(recyclerView);
        bindTitleRow(helper, item, albumRecycleViewAdapter);
    }

    /**
     * Vertical big-picture app list shared by types 5 and 6. Type 5 builds the adapter in mode 1.
     * Type 6 builds it in mode 2, adds download and video buttons, and registers the list for
     * polling.
     */
    private void bindBigPictureList(BaseViewHolder helper,MyViewEntity item,int type) {
        applyTopPadding(helper, item);
        RecyclerView recyclerView = helper.getView(R.id.recyclerView);
        if (item.getData() == null || item.getData().size() <= 0) {
            recyclerView.setVisibility(View.GONE);
            bindTitleRow(helper, item, null);
            return;
        }
        recyclerView.setVisibility(View.VISIBLE);

        // The same first-bind check as the emulator list: a null layout manager means the holder
        // is new, so a single divider is added.
        if (recyclerView.getLayoutManager() == null) {
            DividerLine.Builder builder = new DividerLine.Builder(activity);
            builder.setColorRes(R.color.md_grey_300);
            builder.setDividerSize(0.5f);
            builder.setInset(10f);
            recyclerView.addItemDecoration(builder.build());
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setHasFixedSize(true);
        final BigPictureAppListAdapter adapter;

        // Both modes use a picture width of the screen width minus 15dp on each side. Only the
        // last constructor argument differs.
        if (type == 5) {
            adapter = new BigPictureAppListAdapter(item.getData(),screenWidth - DensityUtils.dpToPx(activity,15f) * 2,1);
        } else {
            adapter = new BigPictureAppListAdapter(item.getData(),screenWidth - DensityUtils.dpToPx(activity,15f) * 2,2);
        }

        // The title row gets this adapter, which is one of the three classes handleJump can
        // refill. A jump type 0 button on this section can therefore replace the list with the
        // server's response.
        bindTitleRow(helper, item, adapter);
        adapter.bindToRecyclerView(recyclerView);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                AppEntity app = (AppEntity) adapter.getData().get(position);
                if (app == null) {
                    return;
                }

                Intent intent = new Intent(activity, AppDetailXuanTingActivity.class);
                intent.putExtra("extra_app",app);
                activity.startActivity(intent);
            }
        });

        // A tap on top_button goes to handleAppClick, which either starts an H5 game or handles
        // the download. A tap on tv_play opens the player only when the app has a video value, and
        // otherwise does nothing.
        if (type == 6) {
            adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                    AppEntity appEntity = (AppEntity) baseQuickAdapter.getData().get(i);
                    if (appEntity == null) {
                        return;
                    }
                    if (view.getId() == R.id.top_button) {
                        handleAppClick(appEntity);
                    } else if (view.getId() == R.id.tv_play) {
                        if (TextUtils.isEmpty(appEntity.getVideo())) {
                            return;
                        }

                        Intent intent = new Intent(activity, PlayerActivity.class);
                        intent.putExtra("extra_app",appEntity);
                        activity.startActivity(intent);
                    }
                }
            });

            // Only type 6 rows are polled, because only mode 2 wires up download buttons here.
            recyclerViews.add(recyclerView);
        }
    }

    /**
     * Fills the shared title row with a main title, a subtitle and a button. A tap on the button
     * goes to handleJump, with object passed as the target adapter for a jump type 0 reload.
     */
    private void bindTitleRow(final BaseViewHolder helper,final MyViewEntity titleEntity, final Object object) {
        final TextView title = helper.getView(R.id.title);
        final TextView title2 = helper.getView(R.id.title2);
        final TextView more = helper.getView(R.id.morex);
        final RelativeLayout rl_title = helper.getView(com.vallavan.lib.minigame.R.id.rl_title);

        // The whole row is hidden only when the title, the subtitle and the button are all
        // missing. Otherwise each missing part is made INVISIBLE rather than GONE, so the parts
        // that remain keep their positions.
        if (TextUtils.isEmpty(titleEntity.getTitle()) && TextUtils.isEmpty(titleEntity.getTitle2()) && titleEntity.getButton() == null) {
            rl_title.setVisibility(View.GONE);
        } else {
            rl_title.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(titleEntity.getTitle())) {
                title.setVisibility(View.INVISIBLE);
            } else {
                title.setVisibility(View.VISIBLE);
                title.setText(titleEntity.getTitle());
            }

            if (TextUtils.isEmpty(titleEntity.getTitle2())) {
                title2.setVisibility(View.INVISIBLE);
            } else {
                title2.setVisibility(View.VISIBLE);
                title2.setText(titleEntity.getTitle2());
            }

            if (titleEntity.getButton() == null) {
                more.setVisibility(View.INVISIBLE);
            } else {
                more.setVisibility(View.VISIBLE);
                more.setText(titleEntity.getButton().getText());
                // The rotate icon is shown only when the button text contains 换一换, which marks a
                // button that reloads the section in place.
                final ImageView refreshIcon = helper.getView(R.id.iv_refresh);
                if (titleEntity.getButton().getText().contains("换一换")) {
                    refreshIcon.setVisibility(View.VISIBLE);
                } else {
                    refreshIcon.setVisibility(View.INVISIBLE);
                }

                more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The text is checked again when the button is tapped. For a reload
                        // button, the icon starts spinning and is handed to handleJump, whose
                        // request callback clears the animation when the request ends.
                        if (titleEntity.getButton().getText().contains("换一换")) {
                            Animation operatingAnim = AnimationUtils.loadAnimation(activity, R.anim.anim_refresh_rotate);
                            refreshIcon.startAnimation(operatingAnim);
                            // For this kind of button, object is the nested adapter the caller
                            // passed, so the server's answer can replace that adapter's items.
                            handleJump(titleEntity.getButton().getJumpType(), titleEntity.getButton().getAction(), titleEntity.getButton().getParam(), null, object, titleEntity.getTitle(), refreshIcon, null);
                        } else {
                            // Other buttons pass no icon, so nothing spins and nothing needs
                            // clearing.
                            handleJump(titleEntity.getButton().getJumpType(), titleEntity.getButton().getAction(), titleEntity.getButton().getParam(), null, object, titleEntity.getTitle(), null, null);
                        }
                    }
                });

            }
        }
    }

    /**
     * Horizontal app carousel beside a left-hand cover block, with an optional more button. Each
     * card opens the app detail page.
     */
    private void bindHeaderCarouselSimple(BaseViewHolder helper, MyViewEntity entity) {
        applyTopPadding(helper, entity);
        final ColumnHorizontalScrollView mColumnHorizontalScrollView = helper.getView(R.id.mColumnHorizontalScrollView);
        LinearLayout ll_more_columns = helper.getView(R.id.ll_more_columns);
        RelativeLayout rl_container = helper.getView(R.id.rl_container);
        // Backgrounds and cover visibility are reset before the empty check, so a reused holder
        // starts from the same state either way.
        rl_container.setBackgroundColor(Color.TRANSPARENT);
        mColumnHorizontalScrollView.setBackgroundColor(Color.TRANSPARENT);
        ImageView imageView = helper.getView(R.id.postImageView);
        RelativeLayout rl_card_1 = helper.getView(R.id.rl_card_1);
        rl_card_1.setBackgroundResource(R.drawable.card_with_shadow);
        imageView.setVisibility(View.GONE);

        List<AppEntity> galleries = entity.getData();
        // Empty or null data hides the whole container, including the cover and the more button.
        if (galleries == null || galleries.size() <= 0) {
            rl_container.setVisibility(View.GONE);
            return;
        }
        rl_container.setVisibility(View.VISIBLE);
        // All old cards are removed because every bind rebuilds the strip from scratch.
        ll_more_columns.removeAllViews();
        imageView.setVisibility(View.VISIBLE);

        RelativeLayout rl_lefttop = helper.getView(R.id.rl_lefttop);

        final TextView more = helper.getView(com.vallavan.lib.minigame.R.id.more);

        // The left block is two item widths wide and 190dp tall. setLeftView receives the same
        // width, so the scroll view knows how much space the block covers.
        rl_lefttop.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth * 2,DensityUtils.dpToPx(activity, 190f)));

        final int size = galleries.size();
        final int width = itemWidth;
        final int pad = 15;

        // The scroll view is given the full screen width and the card container. The null
        // arguments are passed as they stand.
        mColumnHorizontalScrollView.setup(activity,screenWidth, ll_more_columns, null, null, rl_container);
        mColumnHorizontalScrollView.setLeftView(rl_lefttop, width * 2);

        int height;
        height = DensityUtils.dpToPx(activity, 160f);

        ImageLoader.loadImage(activity, entity.getCover(), imageView);

        MyButtonEntity button = entity.getButton();
        // A row without a button hides the more text, and its old listener stays attached but
        // cannot be seen.
        if (button != null) {
            more.setVisibility(View.VISIBLE);
            more.setText(button.getText());
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleJump(button.getJumpType(), button.getAction(), button.getParam(), null, null, entity.getTitle(), null, null);
                }
            });
        } else {
            more.setVisibility(View.INVISIBLE);
        }

        //实际应用中，动态加载子视图
        for (int i = 0; i < size+2; i++) {
            // The loop runs size + 2 times. Indices 0 and 1 are invisible, disabled placeholder
            // cards, and index i of 2 or more shows galleries[i - 2]. For example, three apps give
            // five children, with the apps at 2, 3 and 4. Cards are itemWidth minus 30 pixels
            // wide, because pad is in raw pixels, 160dp tall, and have a 40-pixel right margin.
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width-pad*2,height);
            params.gravity = Gravity.CENTER;
            View carouselView = LayoutInflater.from(activity).inflate(R.layout.carousel_item, null);
            params.setMargins(0,0,40,0);
            TextView itemText = carouselView.findViewById(R.id.text);
            ImageView itemImg = carouselView.findViewById(R.id.image);

            if (i != 0 && i != 1){
                final int j = i - 2;
                final AppEntity app = galleries.get(j);
                ImageLoader.loadCornerImage(activity, app.getIcon(), itemImg,R.mipmap.avatar,5);
                // Each real card's view id is set to its index in the data list, starting at 0.
                carouselView.setId(j);
                itemText.setText(app.getTitle());

                // The first real card starts out selected.
                if (i == 2) {
                    carouselView.setSelected(true);
                }

                carouselView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, AppDetailXuanTingActivity.class);
                        intent.putExtra("extra_app",app);
                        activity.startActivity(intent);
                    }
                });

                // The index passed equals the current child count, because cards are added in
                // order.
                ll_more_columns.addView(carouselView,i,params);
            } else {
                carouselView.setVisibility(View.INVISIBLE);
                carouselView.setEnabled(false);
                ll_more_columns.addView(carouselView,i,params);
            }
        }
    }

    /**
     * Full carousel: the same card strip as bindHeaderCarouselSimple, with a logo, a title and a
     * bordered button in the left block. Its card icons use a corner value of 10 instead of 5.
     */
    private void bindHeaderCarousel(BaseViewHolder helper,MyViewEntity entity) {
        applyTopPadding(helper, entity);
        final ColumnHorizontalScrollView mColumnHorizontalScrollView = helper.getView(R.id.mColumnHorizontalScrollView);
        LinearLayout ll_more_columns = helper.getView(R.id.ll_more_columns);
        RelativeLayout rl_container = helper.getView(R.id.rl_container);
        rl_container.setBackgroundColor(Color.TRANSPARENT);
        mColumnHorizontalScrollView.setBackgroundColor(Color.TRANSPARENT);
        ImageView imageView = helper.getView(R.id.postImageView);
        RelativeLayout rl_card_1 = helper.getView(R.id.rl_card_1);
        rl_card_1.setBackgroundResource(R.drawable.card_with_shadow);
        imageView.setVisibility(View.GONE);

        List<AppEntity> galleries = entity.getData();
        if (galleries == null || galleries.size() <= 0) {
            rl_container.setVisibility(View.GONE);
            return;
        }
        rl_container.setVisibility(View.VISIBLE);

        ll_more_columns.removeAllViews();
        imageView.setVisibility(View.VISIBLE);

        RelativeLayout rl_lefttop = helper.getView(R.id.rl_lefttop);
        ImageView img1 = helper.getView(R.id.img1);
        TextView text1 = helper.getView(R.id.text1);
        final BorderTextView tv_btn = helper.getView(R.id.tv_btn1);

        rl_lefttop.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth * 2,DensityUtils.dpToPx(activity, 190f)));

        final int size = galleries.size();
        final int width = itemWidth;
        final int pad = 15;

        mColumnHorizontalScrollView.setup(activity,screenWidth, ll_more_columns, null, null, rl_container);
        mColumnHorizontalScrollView.setLeftView(rl_lefttop, width * 2);

        int height;
        height = DensityUtils.dpToPx(activity, 160f);

        ImageLoader.loadImage(activity, entity.getCover(), imageView);
        // The logo falls back to the avatar placeholder, and the title text is always set, even
        // when empty.
        ImageLoader.loadImageWithPlaceholder(activity, entity.getLogo(), img1, R.mipmap.avatar);
        text1.setText(entity.getTitle());

        MyButtonEntity button = entity.getButton();
        if (button != null) {
            tv_btn.setStateColors(-1, -1);
            tv_btn.setText(button.getText());
            tv_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unlike the simple carousel, the jump title here is the button's own text
                    // rather than the row title.
                    handleJump(button.getJumpType(), button.getAction(), button.getParam(), null, null, button.getText(), null, null);
                }
            });
        }
        //实际应用中，动态加载子视图
        for (int i = 0; i < size+2; i++) {
            // The same placeholder-then-cards loop as the simple carousel: two hidden, disabled
            // cards first, then one card per app at index i - 2, using the same size, margin and
            // selection rules.
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width-pad*2,height);
            params.gravity = Gravity.CENTER;
            View carouselView = LayoutInflater.from(activity).inflate(R.layout.carousel_item, null);
            params.setMargins(0,0,40,0);
            TextView itemText = carouselView.findViewById(R.id.text);
            ImageView itemImg = carouselView.findViewById(R.id.image);

            if (i != 0 && i != 1){
                int j = i - 2;
                final AppEntity app = galleries.get(j);
                ImageLoader.loadCornerImage(activity, app.getIcon(), itemImg,R.mipmap.avatar,10);
                carouselView.setId(j);
                itemText.setText(app.getTitle());

                if (i == 2) {
                    carouselView.setSelected(true);
                }

                carouselView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, AppDetailXuanTingActivity.class);
                        intent.putExtra("extra_app",app);
                        activity.startActivity(intent);
                    }
                });

                ll_more_columns.addView(carouselView,i,params);
            } else {
                carouselView.setVisibility(View.INVISIBLE);
                carouselView.setEnabled(false);
                ll_more_columns.addView(carouselView,i,params);
            }
        }
    }

    /**
     * Horizontal picture strip of apps that snaps after a fling. Tapping tv_download on a card
     * starts a download through handleAppClick, and the list is registered for polling.
     */
    private void bindScrollPictureList(BaseViewHolder helper,MyViewEntity item) {
        applyTopPadding(helper, item);
        RecyclerView recyclerView = helper.getView(R.id.recyclerView);
        if (item.getData() == null || item.getData().size() <= 0) {
            recyclerView.setVisibility(View.GONE);
            bindTitleRow(helper, item, null);
            return;
        }
        recyclerView.setVisibility(View.VISIBLE);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity,RecyclerView.HORIZONTAL,false));
        final ScrollPictureAdapter adapter = new ScrollPictureAdapter(activity, item.getData());
        adapter.bindToRecyclerView(recyclerView);
        // The same first-bind guard as the other snapping strips, so a second fling listener is
        // never attached.
        if (recyclerView.getOnFlingListener() == null) {
            LinearSnapHelper snapHelper = new LinearSnapHelper();
            snapHelper.attachToRecyclerView(recyclerView);
        }
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                AppEntity app = (AppEntity) adapter.getData().get(position);
                if (app == null) {
                    return;
                }
                Intent intent = new Intent(activity, AppDetailXuanTingActivity.class);
                intent.putExtra("extra_app",app);
                activity.startActivity(intent);
            }
        });

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                AppEntity appEntity = (AppEntity) baseQuickAdapter.getData().get(i);
                if (appEntity == null) {
                    return;
                }
                // Only the tv_download child starts a download. Any other clickable child in the
                // card is ignored here.
                if (view.getId() == R.id.tv_download) {
                    handleAppClick(appEntity);
                }
            }
        });
        recyclerViews.add(recyclerView);
        bindTitleRow(helper, item, adapter);
    }

    /**
     * Horizontal comment-wall strip. The snap helper is attached after the title row, using the
     * same first-bind guard.
     */
    private void bindScrollCommentList(BaseViewHolder helper,MyViewEntity item) {
        applyTopPadding(helper, item);
        RecyclerView recyclerView = helper.getView(R.id.recyclerView);
        if (item.getDataCommentWall() == null || item.getDataCommentWall().size() <= 0) {
            recyclerView.setVisibility(View.GONE);
            bindTitleRow(helper, item, null);
            return;
        }
        recyclerView.setVisibility(View.VISIBLE);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity,RecyclerView.HORIZONTAL,false));
        final ScrollCommentAdapter adapter = new ScrollCommentAdapter(activity, item.getDataCommentWall());
        adapter.bindToRecyclerView(recyclerView);

        bindTitleRow(helper, item, adapter);

        if (recyclerView.getOnFlingListener() == null) {
            LinearSnapHelper snapHelper = new LinearSnapHelper();
            snapHelper.attachToRecyclerView(recyclerView);
        }
    }

    /**
     * Horizontal open-service strip of apps built with the one-argument OpenServiceAdapter. It is
     * not registered for polling.
     */
    private void bindOpenServiceAppList(BaseViewHolder helper,MyViewEntity item) {
        applyTopPadding(helper, item);
        RecyclerView recyclerView = helper.getView(R.id.recyclerView);
        if (item.getData() == null || item.getData().size() <= 0) {
            recyclerView.setVisibility(View.GONE);
            bindTitleRow(helper, item, null);
            return;
        }
        recyclerView.setVisibility(View.VISIBLE);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity,RecyclerView.HORIZONTAL,false));
        final OpenServiceAdapter openServiceAdapter = new OpenServiceAdapter(item.getData());
        openServiceAdapter.bindToRecyclerView(recyclerView);
        openServiceAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                AppEntity app = (AppEntity) adapter.getData().get(position);
                if (app == null) {
                    return;
                }

                Intent intent = new Intent(activity, AppDetailXuanTingActivity.class);
                intent.putExtra("extra_app",app);
                activity.startActivity(intent);
            }
        });
        bindTitleRow(helper, item, openServiceAdapter);
    }

    /**
     * Horizontal coloured app cards. A tap on a card opens its detail page, a tap on top_button
     * goes to handleAppClick, and the list is registered for polling.
     */
    private void bindScrollColorAppList(BaseViewHolder helper,MyViewEntity item) {
        applyTopPadding(helper, item);
        RecyclerView recyclerView = helper.getView(R.id.recyclerView);
        if (item.getData() == null || item.getData().size() <= 0) {
            recyclerView.setVisibility(View.GONE);
            bindTitleRow(helper, item, null);
            return;
        }
        recyclerView.setVisibility(View.VISIBLE);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity,RecyclerView.HORIZONTAL,false));
        // The view cache is sized to the item count, so cards that scroll off are kept rather than
        // rebound. Twelve apps, for example, allow up to twelve cached views.
        recyclerView.setItemViewCacheSize(item.getData().size());
        final ScrollColorAdapter scrollColorAdapter = new ScrollColorAdapter(activity, item.getData());
        scrollColorAdapter.bindToRecyclerView(recyclerView);
        scrollColorAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                AppEntity app = (AppEntity) adapter.getData().get(position);
                if (app == null) {
                    return;
                }

                Intent intent = new Intent(activity, AppDetailXuanTingActivity.class);
                intent.putExtra("extra_app",app);
                activity.startActivity(intent);
            }
        });

        scrollColorAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                AppEntity appEntity = (AppEntity) baseQuickAdapter.getData().get(i);
                if (appEntity == null) {
                    return;
                }
                if (view.getId() == R.id.top_button) {
                    handleAppClick(appEntity);
                }
            }
        });

        recyclerViews.add(recyclerView);
        bindTitleRow(helper, item, scrollColorAdapter);
    }

    /**
     * Horizontal rank cards centred by CenterSnapHelper, with the title showing the card currently
     * in focus. The title row is set up here instead of through bindTitleRow: it is always shown,
     * and its button always opens the full rank list. An empty list returns before any of this.
     */
    private void bindRankList(BaseViewHolder helper,MyViewEntity item) {
        applyTopPadding(helper, item);
        RecyclerView recyclerView = helper.getView(R.id.recyclerView);
        if (item.getRankData() == null || item.getRankData().size() <= 0) {
            recyclerView.setVisibility(View.GONE);
            return;
        }
        recyclerView.setVisibility(View.VISIBLE);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(activity,RecyclerView.HORIZONTAL,false);
        recyclerView.setLayoutManager(layoutManager);
        final HomeRankAdapter rankAdapter = new HomeRankAdapter(activity, item.getRankData());
        rankAdapter.bindToRecyclerView(recyclerView);

        if (recyclerView.getOnFlingListener() == null) {
            CenterSnapHelper snapHelper = new CenterSnapHelper();
            snapHelper.attachToRecyclerView(recyclerView);
        }

        final TextView textView = helper.getView(R.id.title);
        // The starting title is the first rank's title, which matches the first card before any
        // scroll.
        textView.setText(item.getRankData().get(0).getTitle());

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Work is done only once scrolling stops. findFirstCompletelyVisibleItemPosition
                // returns -1 when no card is fully visible, and the range check drops that case.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int childPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                    if (childPosition < 0 || childPosition >= item.getRankData().size()) {
                        return;
                    }

                    // Every data index is tried, but only laid-out positions return a view. The
                    // focused card gets full opacity and the others 0.6. For example, settling on
                    // card 2 gives card 2 alpha 1, cards 1 and 3 alpha 0.6, and the title of rank
                    // entry 2.
                    for (int n=0;n<item.getRankData().size();n++) {
                        View itemView =  layoutManager.findViewByPosition(n);
                        if (itemView != null) {
                            if (n == childPosition) {
                                itemView.setAlpha(1f);
                            } else {
                                itemView.setAlpha(0.6f);
                            }
                        }
                    }

                    textView.setText(item.getRankData().get(childPosition).getTitle());
                }
            }
        });

        // The morex button ignores any button entity on the row and always opens
        // AppRankListActivity.
        TextView morex = helper.getView(R.id.morex);
        RelativeLayout rl_title = helper.getView(com.vallavan.lib.minigame.R.id.rl_title);
        rl_title.setVisibility(View.VISIBLE);

        morex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, AppRankListActivity.class);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Each tick refreshes the buttons, removes any other pending tick and posts the next one 1000
     * ms later, so no more than one tick is queued at a time.
     */
    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            refreshDownloadStates();
            messageHandler.removeMessages(1);
            messageHandler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    /**
     * Does nothing while the activity is not on top, and lastNetworkType is left unchanged then. A
     * network change that happens in the background is therefore acted on by the first tick after
     * the activity returns.
     */
    private void refreshDownloadStates() {
        if (recyclerViews != null && UiHelper.isActivityOnTop(activity)) {
            int networkType = DeviceUtils3.getNetworkType(activity);
            boolean isNoneNetwork = false;
            // networkStyle records what happened since the last tick: 0 for no change, 1 for
            // offline, 2 for a switch to mobile and 3 for a switch to wifi. Offline sets 1 on
            // every tick, not only the first. For example, last 1 and now 0 gives 2, while last 0
            // and now 0 stays 0. Network types other than -1, 0 and 1 also stay 0.
            int networkStyle = 0;
            if (networkType == -1) {
                //无网络
                networkStyle = 1;
                isNoneNetwork = true;
            } else if (networkType == 0) {
                //移动网络
                if (lastNetworkType != networkType) {
                    networkStyle = 2;
                }
            } else if (networkType == 1) {
                //wifi网络
                if (lastNetworkType != networkType) {
                    networkStyle = 3;
                }
            }

            // hasDowning is computed before the button pass, because that pass can stop running
            // downloads and change their status.
            List<DownloadEntity> downloadEntityList = DownloadManager2.getDownloads();
            boolean hasDowning = false;
            for (DownloadEntity downloadEntity :downloadEntityList) {
                if (downloadEntity.getStatus() == 0) {
                    hasDowning = true;
                    break;
                }
            }

            // Only attached children are visited, so a row that is off screen is brought up to
            // date on the first tick after it scrolls back in.
            for (RecyclerView recyclerView : recyclerViews) {
                int childCount = recyclerView.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View childViwe = recyclerView.getChildAt(i);
                    // Rows expose the download control under one of three ids, tried in this
                    // order: top_button, then btn_download, then the bordered tv_download.
                    AppCompatTextView tv_btn_download = childViwe.findViewById(R.id.top_button);
                    if (tv_btn_download == null) {
                        tv_btn_download = childViwe.findViewById(R.id.btn_download);
                    }
                    if (tv_btn_download != null) {
                        Object taga = tv_btn_download.getTag();
                        updateDownloadButton(taga,tv_btn_download,networkStyle);
                    } else {
                        BorderTextView bt_download = childViwe.findViewById(R.id.tv_download);
                        if (bt_download != null) {
                            Object taga = bt_download.getTag();
                            updateDownloadButton(taga,bt_download,networkStyle);
                        }
                    }
                }
            }

            // The warning fires only on leaving wifi (a last type of 1) for mobile or no network,
            // while some download had status 0 and the wifi reminder preference is on.
            // lastNetworkType is updated at the end of this tick, so the dialog appears once per
            // switch.
            if (isNoneNetwork || networkStyle == 2) {
                if (lastNetworkType == 1 && hasDowning && AppPreferences.isWifiRemind()) {
                    UiHelper.showDialog(activity,
                            "网络提醒",
                            "当前使用非wifi流量下载，请确认是否继续(如不需提醒，请至 设置 处勾选配置)",
                            "继续", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Continue resumes downloads for the rows visible when it is
                                    // tapped. The tag is found through the same three ids as the
                                    // redraw pass, and each matching record whose status is not 2
                                    // is set to 0, restarted and saved.
                                    for (RecyclerView recyclerView : recyclerViews) {
                                        int childCount = recyclerView.getChildCount();
                                        for (int i = 0; i < childCount; i++) {
                                            View childViwe = recyclerView.getChildAt(i);
                                            TextView tv_btn_download = childViwe.findViewById(R.id.top_button);
                                            if (tv_btn_download == null) {
                                                tv_btn_download = childViwe.findViewById(R.id.btn_download);
                                            }

                                            Object taga = null;
                                            if (tv_btn_download != null) {
                                                taga = tv_btn_download.getTag();
                                            } else {
                                                BorderTextView bt_download = childViwe.findViewById(R.id.tv_download);
                                                if (bt_download != null) {
                                                    taga = bt_download.getTag();
                                                }
                                            }

                                            // An AppEntity tag is looked up by app id and version
                                            // code, and an EmuGameEntity tag by its id with
                                            // version code -666. A tag of any other class looks up
                                            // id 0 with version 0.
                                            if (taga != null) {
                                                long appId = 0;
                                                int versionCode = 0;

                                                if (taga instanceof  AppEntity) {
                                                    AppEntity appEntity = (AppEntity) taga;
                                                    appId = appEntity.getAppId();
                                                    versionCode = appEntity.getVersionCode();
                                                } else if (taga instanceof EmuGameEntity) {
                                                    EmuGameEntity emuGameEntity = (EmuGameEntity) taga;
                                                    appId = emuGameEntity.getId();
                                                    versionCode = -666;
                                                }

                                                DownloadEntity downloadEntity = DownloadManager2.getDownload(appId,versionCode);
                                                if (downloadEntity != null) {
                                                    if (downloadEntity.getStatus() != 2) {
                                                        downloadEntity.setStatus(0);
                                                        DownloadController.restart(activity,downloadEntity);
                                                        DownloadDao.updateDownloadStatusAsync(activity,downloadEntity);
                                                    }
                                                }
                                            }
                                        }

                                    }

                                }
                            }, "取消", null);
                }
            }

            // Saved last, so this tick compared against the previous value and the next tick will
            // compare against this one.
            lastNetworkType = networkType;
        }
    }

    /**
     * Redraws one download button from the entity in its tag and the download record. When the
     * network has changed, it also stops or re-queues a running download. A null tag shows the
     * default download text, and a ProgressButtonColor button also gets a grey background.
     */
    private void updateDownloadButton(Object taga, AppCompatTextView tv_btn_download,int networkStyle) {
        if (taga != null) {
            long appId = 0;
            int versionCode = 0;
            String fileLink = "";
            // Only the two tag classes are read. For any other class, fileLink stays empty and the
            // lookup uses id 0 and version 0.
            boolean isApp = taga instanceof AppEntity;
            if (isApp) {
                AppEntity appEntity = (AppEntity) taga;
                fileLink = appEntity.getFileLink();
                appId = appEntity.getAppId();
                versionCode = appEntity.getVersionCode();
            } else if (taga instanceof EmuGameEntity) {
                EmuGameEntity emuGameEntity = (EmuGameEntity) taga;
                fileLink = emuGameEntity.getFileLink();
                appId = emuGameEntity.getId();
                versionCode = -666;
            }
            // links that are empty or real URLs do not block the download state
            if (StringUtils.isEmpty(fileLink) || fileLink.toLowerCase().contains("#") || fileLink.toLowerCase().contains("http")) {
                fileLink = "";
            }

            // A fileLink still non-empty at this point is a notice text, which handleAppClick
            // shows as a toast. Buttons for such rows are not touched at all.
            if (StringUtils.isEmpty(fileLink)) {
                DownloadEntity downloadEntity = DownloadManager2.getDownload(appId,versionCode);
                String downloadStatusText = "";
                if (isApp) {
                    downloadStatusText = AppDownloadHelper.getDownloadStatusText(activity,(AppEntity) taga);
                } else {
                    if (taga instanceof EmuGameEntity) {
                        downloadStatusText = AppDownloadHelper.getEmuStatusText(activity,(EmuGameEntity) taga);
                    }
                }

                // The status text is computed before the record is checked, so it is available in
                // every branch, including the one with no record.
                if (downloadEntity != null) {
                    switch (downloadEntity.getStatus()) {
                        case 0://下载中
                            // Any network change stops a running download and saves status 1. On a
                            // switch to wifi, style 3, it is at once re-queued and saved as 0
                            // again. Styles 1 and 2 leave it stopped, though this tick still draws
                            // it as downloading.
                            if (networkStyle != 0) {
                                downloadEntity.setStatus(1);
                                DownloadController.stopDownload(activity,downloadEntity);
                                DownloadDao.updateDownloadStatusAsync(activity,downloadEntity);
                                if (networkStyle == 3) {
                                    downloadEntity.setStatus(0);
                                    DownloadController.enqueue(activity,downloadEntity);
                                    DownloadDao.updateDownloadStatusAsync(activity,downloadEntity);
                                }
                            }

                            // The status text is parsed as a number after its last character is
                            // dropped. For example, "42%" gives a progress of 42. If parsing
                            // fails, the exception is printed and the bar shows 0.
                            if (tv_btn_download instanceof  ProgressButtonColor) {
                                ((ProgressButtonColor) tv_btn_download).setState(1);
                                float progress = 0;
                                try {
                                    progress = Float.parseFloat(downloadStatusText.substring(0,downloadStatusText.length()-1));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                ((ProgressButtonColor) tv_btn_download).setProgressText("",progress);
                            } else {
                                tv_btn_download.setText(downloadStatusText);
                            }
                            break;
                        // Status 1 draws button state 2, and status 2 draws state 3. For status 2
                        // only ProgressButtonColor and BorderTextView buttons are changed; other
                        // button classes keep their text.
                        case 1:
                            if (tv_btn_download instanceof  ProgressButtonColor) {
                                ((ProgressButtonColor) tv_btn_download).setState(2);
                                ((ProgressButtonColor) tv_btn_download).setCurrentText(downloadStatusText);
                            } else {
                                tv_btn_download.setText(downloadStatusText);
                            }
                            break;
                        case 2:
                            if (tv_btn_download instanceof  ProgressButtonColor) {
                                ((ProgressButtonColor) tv_btn_download).setState(3);
                                ((ProgressButtonColor) tv_btn_download).setCurrentText(downloadStatusText);
                            } else if (tv_btn_download instanceof BorderTextView) {
                                tv_btn_download.setText(downloadStatusText);
                            }
                            break;
                        // Any other status, such as -1, falls back to idle state 0 with the
                        // helper's status text.
                        default:
                            if (tv_btn_download instanceof  ProgressButtonColor) {
                                ((ProgressButtonColor) tv_btn_download).setState(0);
                                ((ProgressButtonColor) tv_btn_download).setCurrentText(downloadStatusText);
                            } else {
                                tv_btn_download.setText(downloadStatusText);
                            }
                            break;
                    }
                } else {
                    // With no download record, a ProgressButtonColor button shows state 0. A
                    // BorderTextView gets the text, and other button classes are left unchanged.
                    if (tv_btn_download instanceof  ProgressButtonColor) {
                        ((ProgressButtonColor) tv_btn_download).setState(0);
                        ((ProgressButtonColor) tv_btn_download).setCurrentText(downloadStatusText);
                    } else if (tv_btn_download instanceof BorderTextView) {
                        tv_btn_download.setText(downloadStatusText);
                    }
                }
            }
        } else {
            if (tv_btn_download instanceof  ProgressButtonColor) {
                ((ProgressButtonColor) tv_btn_download).setCurrentText("下载");
                ((ProgressButtonColor) tv_btn_download).setmBackgroundColor(Color.GRAY);
            } else if (tv_btn_download instanceof BorderTextView) {
                tv_btn_download.setText("下载");
            }
        }
    }

    /**
     * Routes a server-given jump type to a screen or action. Type 0 posts to the named endpoint
     * with param and pushes the returned apps into the given adapter. Types 2 to 4 map to display
     * types 0 to 2. Types 6 and 30 need appEntity and do nothing when it is null. Types 12 and
     * 34 do nothing, and unknown types show a
     * toast.
     */
    private void handleJump(int jumpType, @Nullable String action, JSONObject param, JSONArray list, @Nullable Object object, String title, @Nullable ImageView refreshIcon, @Nullable AppEntity appEntity) {
        // The list argument is never read inside this method, and every caller here passes null
        // for it.
        switch (jumpType) {
            case 0:
                // Type 0 needs both an endpoint name in action and a target adapter in object.
                // Banner and menu taps pass no object, so they stop here.
                if (TextUtils.isEmpty(action)) {
                    return;
                }

                if (object == null) {
                    return;
                }
                // The endpoint is the action appended to the service base path with .aspx. Each
                // param entry is then sent as a string using toString on its value.
                PostRequest postRequest = RequestFactory.postRequest("https://service.appstore.example/v99/" + action + ".aspx", activity);
                if (param != null) {
                for (Map.Entry<String, Object> stringObjectEntry : param.entrySet()) {
                    postRequest.params(stringObjectEntry.getKey(),stringObjectEntry.getValue().toString());
                }
                }
                postRequest.execute(new ToastCallback<AppListEntity>(activity) {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<AppListEntity> converter) {
                        AppListEntity entity = converter.body();
                        // Only a response with code 0 replaces the target's data. Adapters of any
                        // other class are left as they were.
                        if (entity.getCode() == 0) {
                            if (object instanceof AppListAdapter) {
                                ((AppListAdapter)object).setItems(entity.getApps());
                            } else if (object instanceof BigPictureAppListAdapter) {
                                ((BigPictureAppListAdapter)object).setNewData(entity.getApps());
                            } else if (object instanceof AppListRecycleViewAdapter) {
                                ((AppListRecycleViewAdapter)object).setNewData(entity.getApps());
                            }
                        }
                    }

                    @Override
                    public AppListEntity convertResponse(Response response) throws Throwable {
                        // An empty response body gives a fresh AppListEntity that was never
                        // parsed.
                        AppListEntity appListEntity = new AppListEntity();
                        if (response.body() != null) {
                            appListEntity.parseResult(response.body().string());
                        }
                        return appListEntity;
                    }

                    @Override
                    public void onFinish() {
                        // onFinish runs at the end of the request whether it succeeded or failed,
                        // so a refresh icon started in bindTitleRow always stops spinning.
                        if (refreshIcon != null) {
                            refreshIcon.clearAnimation();
                        }
                    }
                });
                break;
            case 1:
                if (appEntity == null) {
                    return;
                }
                Intent intent_0 = new Intent(activity, AppDetailXuanTingActivity.class);
                intent_0.putExtra("extra_app",appEntity);
                activity.startActivity(intent_0);
                break;
            case 2:
            case 3:
            case 4:
                // jumpType - 2 turns types 2, 3 and 4 into display codes 0, 1 and 2. param is
                // passed to the fragment unchanged.
                ContainerEmptyActivity.Companion.launchWithFragment(activity, ModuleGameListContainerFragment.Companion.newInstance(title,
                        GameTypeEnum.PC_GAME,DisplayTypeEnum.Companion.fromCode(jumpType - 2),param));
                break;

            case 5://游戏合集
                if (activity instanceof BaseActivity) {
                    ((BaseActivity)activity).startContainerActivity(SubjectFragment.class,null);
                }
                break;
            case 6: //游戏合集详情页
                if (appEntity == null) {
                    return;
                }
                // The album id comes from the entity's app id, and only that field is set on the
                // new SubjectEntity.
                Intent intent_6 = new Intent(activity, SubjectDetailActivity.class);
                SubjectEntity subjectEntity = new SubjectEntity();
                subjectEntity.setAlbumId(appEntity.getAppId());
                intent_6.putExtra("extra_subject",subjectEntity);
                activity.startActivity(intent_6);
                break;
            case 7:
                NewHomeActivity.jumpActivityByType(activity, 6);
                break;
            case 8:
                if (param == null) {
                    return;
                }
                // A param without CpId opens nothing. The same holds for the Id, CommentId, Url
                // and ArticleId keys in the cases below.
                if (param.containsKey("CpId")) {
                    Intent intent = new Intent(activity, CpDetailActivity.class);
                    intent.putExtra("EXTRA_CPID", param.getLongValue("CpId"));
                    activity.startActivity(intent);
                }
                break;
            case 9: //点播游戏列表
                Intent intent_9 = new Intent(activity, NewUCContentActivity.class);
                intent_9.putExtra("uc_title", "点播游戏");
                intent_9.putExtra("uc_id", 6);
                activity.startActivity(intent_9);
                break;
            case 10: //游戏点播详情
                if (param == null) {
                    return;
                }
                if (param.containsKey("Id")) {
                    Intent intent = new Intent(activity, DemandGameDetailActivity.class);
                    intent.putExtra("extra_demandid", param.getIntValue("Id"));
                    activity.startActivity(intent);
                }
                break;
            case 11: //礼包列表
                Intent intent_11 = new Intent(activity, GiftActivity.class);
                activity.startActivity(intent_11);
                break;
            case 12:
                break;
            case 13: //点评详情
                if (param == null) {
                    return;
                }
                if (param.containsKey("CommentId")) {
                    CommentDetailActivity.startActivity(activity, param.getIntValue("CommentId"));
                }
                break;
            case 14: //开服管家
                Intent intent_14 = new Intent(activity, OpenServiceActivity.class);
                activity.startActivity(intent_14);
                break;
            case 15: //应用管家
                Intent intent_15 = new Intent(activity, AppManagerActivity.class);
                activity.startActivity(intent_15);
                break;
            case 16: // 谷歌
                Intent intent_16 = new Intent(activity, GoogleActivity.class);
                activity.startActivity(intent_16);
                break;
            case 17:
                Intent intent_17 = new Intent(activity, NewUCContentActivity.class);
                intent_17.putExtra("uc_title", "黑名单");
                intent_17.putExtra("uc_id", 4);
                activity.startActivity(intent_17);
                break;
            case 18: //我的消息
                // When the device identifier is not valid, the login screen opens instead of the
                // message list.
                if (AppPreferences.isDeviceIdentifierInvalid()) {
                    activity.startActivity(new Intent(activity, LoginActivity.class));
                } else {
                    Intent intent_18 = new Intent(activity, MyNoticeActivity.class);
                    activity.startActivity(intent_18);
                }
                break;
            case 19:
                Intent intent_19 = new Intent(activity, UserRankingListActivity.class);
                activity.startActivity(intent_19);
                break;
            case 20: //颜色器
                Intent intent_20 = new Intent(activity, ColorPickerActivity.class);
                activity.startActivity(intent_20);
                break;
            case 21: //在线客服
                Intent intent_21 = new Intent(activity, WebActivity.class);
                intent_21.putExtra("extra_title", "在线客服");
                // The customer service page URL carries the user identifier, the device model and
                // the app's version name as query values.
                intent_21.putExtra("extra_url", "https://service.appstore.example/v99/Service/KeFu.aspx?UserId="+ AppPreferences.getUserIdentifier()+"&GameName=客户端首页&Phone="+Build.MODEL+"&AppVersion="+ DensityUtils.getVersionName(activity));
                activity.startActivity(intent_21);
                break;
            case 22:
                NewHomeActivity.jumpActivityByType(activity, 5);
                break;
            case 23:
                Intent intent_23 = new Intent(activity, DownloadActivity.class);
                activity.startActivity(intent_23);
                break;
            case 24:
                Intent intent_24 = new Intent(activity, CommentWallActivity.class);
                activity.startActivity(intent_24);
                break;
            case 25: //浏览器
                if (param == null) {
                    return;
                }
                if (param.containsKey("Url")) {
                    Intent intent_25 = new Intent(activity, WebActivity.class);
                    intent_25.putExtra("extra_title", title);
                    intent_25.putExtra("extra_url", param.getString("Url"));
                    activity.startActivity(intent_25);
                }
                break;
            case 27: //应用排行
                Intent intent_27 = new Intent(activity, AppRankListActivity.class);
                activity.startActivity(intent_27);
                break;
            case 28:
                ArticleListActivity.startActivity(activity,title);
                break;
            case 29: //文章详情
                if (param == null) {
                    return;
                }
                if (param.containsKey("ArticleId")) {
                    Intent intent_29 = new Intent(activity, ArticleDetailActivity.class);
                    intent_29.putExtra("id", param.getIntValue("ArticleId"));
                    activity.startActivity(intent_29);
                }
                break;
            case 30:
                if (appEntity == null) {
                    return;
                }
                // The app id is cast to int for the emulator detail page.
                EmuGameDetailActivity.Companion.start(activity, (int) appEntity.getAppId());
                break;
            case 31:// 模拟游戏
                ContainerEmptyActivity.Companion.launchWithFragment(activity, ModuleGameListContainerFragment.Companion.newInstance(title,
                        GameTypeEnum.SIMULATION_GAME,DisplayTypeEnum.DISPLAY_TYPE_STANDARD,param));
                break;
            case 32:
            case 33: //游戏中心
                // The game centre opens in every path: after an account sync whether it succeeds
                // or fails, or at once when there is no user identifier.
                if (!TextUtils.isEmpty(AppPreferences.getUserIdentifier())) {
                    MgcAccountManager.syncAccount(activity, AppPreferences.getUserIdentifier(), "", "", "", true, new SyncUserInfoListener() {
                        @Override
                        public void onFail(String s, String s1) {
                            Leto.getInstance().startGameCenter(activity);
                        }

                        @Override
                        public void onSuccess(LoginResultBean loginResultBean) {
                            Leto.getInstance().startGameCenter(activity);
                        }
                    });
                } else {
                    Leto.getInstance().startGameCenter(activity);
                }
                break;
            case 34:
                break;
            case 35: //Mini游戏
                Intent intent35 = new Intent(activity, BQMiniGameCentreActivity.class);
                activity.startActivity(intent35);
                break;
            // Opens a custom screen named by action, passing the title and param. An empty action
            // does nothing.
            case 99:
                if (!TextUtils.isEmpty(action)) {
                    CustomActivity.startActivity(activity,action,title,param);
                }
                break;
            default:
                // Shown for any jump type without a case, including 26.
                UiHelper.showToast(activity,"未支持的跳转，请检查版本更新");
                break;
        }
    }

    /**
     * Handles a download-button tap. H5 games are started through a server token, and all other
     * apps are downloaded unless their fileLink holds a notice, which is shown as a toast instead.
     */
    private void handleAppClick(AppEntity appEntity) {
        GameTypeEnum gameTypeEnum = GameTypeEnum.Companion.fromGameTypeCode(appEntity.getGameClassType());
        if (gameTypeEnum == GameTypeEnum.H5_GAME) {

            // Without a user identifier the login screen opens and no token is requested.
            if (TextUtils.isEmpty(AppPreferences.getUserIdentifier())) {
                Intent intent = new Intent(activity, LoginActivity.class);
                activity.startActivity(intent);
                return;
            }

            PostRequest h5TokenRequest = RequestFactory.postRequest("https://service.appstore.example/v99/Method/Get.aspx", activity);
            h5TokenRequest.params("Act", "getH5Token");
            h5TokenRequest.params("UserId", AppPreferences.getUserIdentifier());
            h5TokenRequest.params("GameId", appEntity.getH5GameId());
            h5TokenRequest.execute(new ToastCallback<BaseEntity>(activity) {
                @Override
                public void onSuccess(com.lzy.okgo.model.Response<BaseEntity> converter) {
                    BaseEntity baseEntity = converter.body();
                    // With code 0, the response message is passed to H5GameActivity along with the
                    // app id, H5 game id, title and icon.
                    if (baseEntity.getCode() == 0) {
                        H5GameActivity.Companion.start(activity,baseEntity.getMessage(),appEntity.getAppId(),
                                appEntity.getH5GameId(), appEntity.getTitle(),appEntity.getIcon());
                    }
                    // Code 130 shows a dialog whose confirm button opens the phone-binding screen
                    // with extra_ismobile set to false. The other button has no action.
                    if (baseEntity.getCode() == 130) {
                        UiHelper.showDialogWithFlags(activity,
                                "绑定提示",
                                baseEntity.getMessage(),
                                "立即绑定",
                                (dialog1, which1) -> {
                                    Intent intent = new Intent(activity, BindMobileActivity.class);
                                    intent.putExtra("extra_ismobile",false);
                                    activity.startActivity(intent);//开始执行跳转操作
                                }
                                ,"先不绑定",
                                null,
                                true,true);
                    }
                }

                @Override
                public BaseEntity convertResponse(Response response) throws Throwable {
                    BaseEntity baseEntity = new BaseEntity();
                    baseEntity.parseResult(response.body().string());
                    return baseEntity;
                }
            });

        } else {
            // This mirrors updateDownloadButton: a fileLink that is not empty and contains neither
            // # nor http becomes the toast message. For example, a link holding an http address
            // leaves the message empty, so the download goes ahead.
            String toastMessage = "";
            if (!StringUtils.isEmpty(appEntity.getFileLink())) {
                if (!appEntity.getFileLink().toLowerCase().contains("#")) {
                    if (!appEntity.getFileLink().toLowerCase().contains("http")) {
                        toastMessage = appEntity.getFileLink();
                    }
                }
            }

            if (StringUtils.isEmpty(toastMessage)) {
                DownloadEntity downloadEntity = DownloadManager2.getDownload(appEntity.getAppId(),appEntity.getVersionCode());
                if (downloadEntity != null) {
                    // The reminder dialog can only appear on a connection that is not wifi and not
                    // absent. It also needs a record with status 1 or -1 and the wifi reminder
                    // preference on. Every other path goes straight to
                    // handleUnknownSourcePermission with the existing record.
                    int networkType = DeviceUtils3.getNetworkType(activity);
                    if (networkType != 1 && networkType >= 0) {
                        if (downloadEntity.getStatus() == 1 || downloadEntity.getStatus() == -1) {
                            if (AppPreferences.isWifiRemind()) {
                                UiHelper.showDialog(activity,
                                        "网络提醒",
                                        "当前使用非wifi流量下载，请确认是否继续(如不需提醒，请至 设置 处勾选配置)!",
                                        "继续",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                AppDownloadHelper.handleUnknownSourcePermission(activity,downloadEntity);
                                            }
                                        }, "取消", null);
                            } else {
                                AppDownloadHelper.handleUnknownSourcePermission(activity,downloadEntity);
                            }
                        } else {
                            AppDownloadHelper.handleUnknownSourcePermission(activity,downloadEntity);
                        }
                    } else {
                        AppDownloadHelper.handleUnknownSourcePermission(activity,downloadEntity);
                    }

                } else {
                    // With no record for this app id and version code, a new download is started
                    // for the entity.
                    AppDownloadHelper.startDownload(activity,appEntity);
                }
            } else {
                UiHelper.showToast(activity,toastMessage);
            }
        }
    }
}

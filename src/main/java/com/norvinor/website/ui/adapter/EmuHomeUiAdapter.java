/*
 * Renders a home page made of server-described rows, where each MyViewEntity's integer view type
 * picks a layout and a bind method. Most bind methods fill the row's nested RecyclerView with a
 * child adapter and share one title-bar routine. Clicks lead either to openTarget, which maps a
 * numeric jump type to a screen, a list reload or a game launcher, or to downloadApp for download
 * buttons. A WeakHandler tick runs once a second from construction. Each tick redraws the download
 * buttons in the nested lists recorded in recyclerViews from DownloadManager2 state, and pauses or
 * resumes downloads when the network type changes.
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

import com.norvinor.website.http.DefaultCallback;
import com.norvinor.website.http.RequestFactory;
import com.norvinor.website.http.ToastCallback;
import com.norvinor.website.data.database.DownloadDao;
import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.data.entity.AppListEntity;
import com.norvinor.website.data.entity.ChannelItem;
import com.norvinor.website.data.entity.DownloadEntity;
import com.norvinor.website.data.entity.EmuGameEntity;
import com.norvinor.website.data.entity.MyButtonEntity;
import com.norvinor.website.data.entity.MyViewEntity;
import com.norvinor.website.data.entity.RankEntity;
import com.norvinor.website.data.entity.SubjectEntity;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.settings.DensityUtils;
import com.norvinor.website.settings.DownloadManager2;
import com.norvinor.website.main.data.DisplayTypeEnum;
import com.norvinor.website.main.data.GameTypeEnum;
import com.norvinor.website.main.ui.ModuleGameListContainerFragment;
import com.norvinor.website.ui.activity.AppDetailXuanTingActivity;
import com.norvinor.website.ui.activity.AppManagerActivity;
import com.norvinor.website.ui.activity.AppRankListActivity;
import com.norvinor.website.ui.activity.ArticleDetailActivity;
import com.norvinor.website.ui.activity.ArticleListActivity;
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
import com.norvinor.website.ui.widget.ColumnHorizontalScrollView;
import com.norvinor.website.ui.widget.CustomView.ArcView;
import com.norvinor.website.ui.widget.CustomView.BorderTextView;
import com.norvinor.website.ui.widget.CustomView.ProgressButtonColor;
import com.norvinor.website.ui.widget.DividerLine;
import com.norvinor.website.ui.widget.bannerView.BannerLayout;
import com.norvinor.website.ui.widget.CenterSnapHelper;
import com.norvinor.website.util.AppDownloadHelper;
import com.norvinor.website.util.ImageLoader;
import com.norvinor.website.util.network.http.BaseEntity;
import com.norvinor.website.util.StringUtils;
import com.norvinor.website.util.dialog.UiHelper;
import com.norvinor.website.util.dialog.DeviceUtils3;
import com.norvinor.website.util.ui.activity.BaseActivity;
import com.norvinor.website.util.handler.MessageCallback;
import com.norvinor.website.util.handler.WeakHandler;
import com.norvinor.website.util.network.downloads.DownloadController;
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
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;


import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

/**
 * The adapter is the MessageCallback given to its own WeakHandler, so the periodic refresh
 * messages come back to handleMessage below.
 */
public class EmuHomeUiAdapter extends BaseMultiItemQuickAdapter<MyViewEntity, BaseViewHolder> implements MessageCallback {
    private Activity activity;
    /**
     * Read once at construction and reused for row sizing; itemWidth is a fifth of it, so a 1080
     * px screen gives itemWidth 216 and a 432 px left panel in the showcase rows.
     */
    private int screenWidth;
    private int itemWidth;
    /**
     * Last network type seen by refreshDownloadStatus; each tick compares a fresh reading against
     * it to detect a switch, then overwrites it at the very end.
     */
    private int networkType;

    /**
     * Nested lists whose visible children hold download buttons; filled by the bind methods for
     * types 4, 6, 10, 13, 16 and 19, walked by every refresh tick, and emptied by setNewData.
     */
    private List<RecyclerView> recyclerViews = new ArrayList<>();

    private WeakHandler<MessageCallback> handler;

    /**
     * Type 1 uses the banner layout, 8 and 9 use horizontal showcase layouts, and every other
     * registered type shares item_big_picture, which supplies the recyclerView, title bar and root
     * ids the bind methods look up. Type 14 is not registered.
     */
    public EmuHomeUiAdapter(@NonNull Activity activity, @Nullable List<MyViewEntity> data) {
        super(data);
        this.activity = activity;
        screenWidth = DensityUtils.getActivityScreenWidth(activity);
        itemWidth = screenWidth / 5;
        handler = new WeakHandler<>(this);
        networkType = DeviceUtils3.getNetworkType(this.activity);
        addItemType(1, R.layout.item_banner);
        addItemType(2, R.layout.item_big_picture);
        addItemType(3, R.layout.item_big_picture);
        addItemType(4, R.layout.item_big_picture);
        addItemType(5, R.layout.item_big_picture);
        addItemType(6, R.layout.item_big_picture);
        addItemType(7, R.layout.item_big_picture);
        addItemType(8, R.layout.item_game_horizontal);
        addItemType(9, R.layout.item_cp_horizontal);
        addItemType(10, R.layout.item_big_picture);
        addItemType(11, R.layout.item_big_picture);
        addItemType(12, R.layout.item_big_picture);
        addItemType(13, R.layout.item_big_picture);
        addItemType(15, R.layout.item_big_picture);
        addItemType(16, R.layout.item_big_picture);
        addItemType(17, R.layout.item_big_picture);
        addItemType(18, R.layout.item_big_picture);
        addItemType(19, R.layout.item_big_picture);
        addItemType(20, R.layout.item_big_picture);
        addItemType(21, R.layout.item_big_picture);
        addItemType(22, R.layout.item_big_picture);
        addItemType(23, R.layout.item_big_picture);
        addItemType(24, R.layout.item_big_picture);
        addItemType(25, R.layout.item_big_picture);
        // Starts the refresh loop right away; handleMessage re-posts itself, so the loop runs for
        // as long as the handler keeps delivering messages.
        handler.sendEmptyMessage(1);
    }

    public void onMessage(String message) {

    }

    @Override
    public void handleMessage(Message message) {
        // Removing pending what=1 messages before posting leaves at most one tick queued, even if
        // an extra what=1 message was sent; each tick is one second after the previous refresh
        // finished.
        if (message.what == 1) {
            refreshDownloadStatus();
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 1000L);
        }
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // Types outside 1..24, and 14, get a placeholder layout instead of the registered one, so
        // an unknown server type still produces a view. Type 25 is above 24, so it takes this
        // branch even though it is registered.
        if (viewType < 1 || viewType > 24 || viewType == 14) {
            return createBaseViewHolder(parent, R.layout.view_unsupport);
        }
        return super.onCreateDefViewHolder(parent, viewType);
    }

    @Override
    public void setNewData(@Nullable List<MyViewEntity> data) {
        // Cleared before the new data is bound, so the refresh tick stops touching lists from the
        // old rows; binding the new rows refills it.
        recyclerViews.clear();
        super.setNewData(data);
    }

    @Override
    protected void convert(BaseViewHolder holder, MyViewEntity entity) {
        // Types 5 and 6 share bindBigPictureList and differ only in layout mode and child-click
        // handling; types with no case here, such as 14, bind nothing.
        switch (holder.getItemViewType()) {
            case 1:
                bindBanner(holder, entity);
                break;
            case 4:
                bindAppList(holder, entity);
                break;
            case 5:
                bindBigPictureList(holder, entity, 5);
                break;
            case 7:
                bindAlbumList(holder, entity);
                break;
            case 8:
                bindAppShowcaseWithMore(holder, entity);
                break;
            case 9:
                bindAppShowcase(holder, entity);
                break;
            case 6:
                bindBigPictureList(holder, entity, 6);
                break;
            case 10:
                bindScrollPictureApps(holder, entity);
                break;
            case 11:
                bindCommentWall(holder, entity);
                break;
            case 12:
                bindOpenServiceApps(holder, entity);
                break;
            case 13:
                bindScrollColorApps(holder, entity);
                break;
            case 15:
                bindRankList(holder, entity);
                break;
            case 16:
                bindEmuGameVertical(holder, entity);
                break;
            case 17:
                bindOpenServiceEmus(holder, entity);
                break;
            case 18:
                bindEmuGameList(holder, entity);
                break;
            case 19:
                bindScrollPictureEmus(holder, entity);
                break;
            case 20:
                bindMiniGames(holder, entity);
                break;
            case 21:
                bindTopicList(holder, entity);
                break;
            case 22:
                bindUserList(holder, entity);
                break;
            case 23:
                bindArticles(holder, entity);
                break;
            case 2:
                bindChannelGrid(holder, entity);
                break;
            case 24:
                bindScrollableMenu(holder, entity);
                break;
            case 3:
                bindOpenServiceAppsCompact(holder, entity);
                break;
            default:
                break;
        }
    }

    /**
     * Uses the entity's splitter count as a top padding in dp, for example 8 becomes dpToPx(8)
     * pixels. The else branch resets the top to 0 because holders are recycled and would otherwise
     * keep a previous row's gap. Rows without a layout_root view are skipped.
     */
    private void applySplitterPadding(BaseViewHolder helper, MyViewEntity entity) {
        ViewGroup group = helper.getView(R.id.layout_root);
        if (group == null) return;
        int left = group.getPaddingLeft();
        int right = group.getPaddingRight();
        int bottom = group.getPaddingBottom();
        if (entity.getSplitters() > 0) {
            group.setPadding(left, DensityUtils.dpToPx(activity, entity.getSplitters()), right, bottom);
        } else {
            group.setPadding(left, 0, right, bottom);
        }
    }

    private void bindBanner(BaseViewHolder helper, MyViewEntity entity) {
        applySplitterPadding(helper, entity);
        ArcView arcView = helper.getView(R.id.arc);
        // The arc is shown only on the row at adapter position 0; both branches set visibility
        // because a recycled holder may carry the other state.
        if (helper.getLayoutPosition() != 0) {
            arcView.setVisibility(View.GONE);
        } else {
            arcView.setVisibility(View.VISIBLE);
        }
        List<AppEntity> appList = new ArrayList<>();
        for (AppEntity app :
                entity.getData()) {
            // Banners with jump type 35 are kept only on Lollipop or newer and all others are
            // always kept; four banners with one type-35 item give three slides on an older
            // device.
            if (app.getJumpType() == 35) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    appList.add(app);
                }
            } else {
                appList.add(app);
            }
        }
        // The banner view id comes from a library R class, not the app's R.
        BannerLayout bannerLayout = helper.getView(com.vallavan.lib.minigame.R.id.banner);
        BannerAdapter adapter = new BannerAdapter(appList);
        adapter.setScreenWidth(DensityUtils.getActivityScreenWidth(activity));
        // A click first reports the ad hit with the banner's AdId through a DefaultCallback, then
        // jumps. It passes the AppEntity itself so that jump types needing an app (1, 6, 30) work.
        // The view argument is null, so a type-0 banner returns without a request.
        adapter.setOnItemClickListener((adapter1, baseView, position) -> {
            AppEntity app = (AppEntity) adapter1.getData().get(position);
            if (app == null) return;
            GetRequest<String> request = RequestFactory.getRequest("https://service.example/v99/Method/Count.aspx", activity);
            request.params("Act", "AdHits");
            request.params("AdId", app.getAdId());
            request.execute(new DefaultCallback());
            openTarget(app.getJumpType(), null, app.getParam(), null, null, app.getTitle(), null, app);
        });
        bannerLayout.setAdapter(adapter);
    }

    //绑定矩阵view
    private void bindChannelGrid(BaseViewHolder helper, MyViewEntity entity) {
        applySplitterPadding(helper, entity);
        RecyclerView recyclerView = helper.getView(R.id.recyclerView);
        if (entity.getDiyMenu() == null || entity.getDiyMenu().size() <= 0) {
            recyclerView.setVisibility(View.GONE);
            bindTitleBar(helper, entity, null);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            // Channel items are laid out five per row. Clicks pass only action, param and text to
            // openTarget, so jump types that need an AppEntity return without acting.
            recyclerView.setLayoutManager(new GridLayoutManager(activity, 5));
            ChannelAdapter adapter = new ChannelAdapter(entity.getDiyMenu());
            adapter.bindToRecyclerView(recyclerView);
            adapter.setOnItemClickListener((adapter1, baseView, position) -> {
                ChannelItem channel = (ChannelItem) adapter1.getData().get(position);
                if (channel == null) return;
                openTarget(channel.getJumpType(), channel.getAction(), channel.getParam(), null, null, channel.getText(), null, null);
            });
            bindTitleBar(helper, entity, adapter);
        }
    }

    private void bindCommentWall(BaseViewHolder helper, MyViewEntity entity) {
        applySplitterPadding(helper, entity);
        RecyclerView recyclerView = helper.getView(R.id.recyclerView);
        // Same empty pattern as the other list rows: the list is hidden, but the title bar is
        // still bound with no adapter, so its button can still open targets that need no data.
        if (entity.getDataCommentWall() == null || entity.getDataCommentWall().size() <= 0) {
            recyclerView.setVisibility(View.GONE);
            bindTitleBar(helper, entity, null);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            ScrollCommentAdapter adapter = new ScrollCommentAdapter(activity, entity.getDataCommentWall());
            adapter.bindToRecyclerView(recyclerView);
            // Passing the child adapter lets a type-0 title button reload this row's items in
            // place.
            bindTitleBar(helper, entity, adapter);
            // SnapHelper.attachToRecyclerView throws if the RecyclerView already has a fling
            // listener, and a recycled holder keeps the helper from an earlier bind, so it is
            // attached only once per RecyclerView.
            if (recyclerView.getOnFlingListener() == null) {
                new LinearSnapHelper().attachToRecyclerView(recyclerView);
            }
        }
    }

    private void bindArticles(BaseViewHolder helper, MyViewEntity entity) {
        applySplitterPadding(helper, entity);
        RecyclerView recyclerView = helper.getView(R.id.recyclerView);
        if (entity.getDataArticle() == null || entity.getDataArticle().size() <= 0) {
            recyclerView.setVisibility(View.GONE);
            bindTitleBar(helper, entity, null);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            // Articles get no click handler here; any click behaviour belongs to ArticleAdapter.
            ArticleAdapter adapter = new ArticleAdapter(entity.getDataArticle());
            adapter.bindToRecyclerView(recyclerView);
            bindTitleBar(helper, entity, adapter);
        }
    }

    private void bindOpenServiceApps(BaseViewHolder helper, MyViewEntity entity) {
        applySplitterPadding(helper, entity);
        RecyclerView recyclerView = helper.getView(R.id.recyclerView);
        if (entity.getData() == null || entity.getData().size() <= 0) {
            recyclerView.setVisibility(View.GONE);
            bindTitleBar(helper, entity, null);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            // Clicks open the app detail screen with the whole AppEntity under extra_app. This is
            // the same target as the other AppEntity rows except the banner and channel rows.
            OpenServiceAdapter adapter = new OpenServiceAdapter(entity.getData());
            adapter.bindToRecyclerView(recyclerView);
            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter1, View baseView, int position) {
                    AppEntity app = (AppEntity) adapter1.getData().get(position);
                    if (app == null) return;
                    Intent intent = new Intent(activity, AppDetailXuanTingActivity.class);
                    intent.putExtra("extra_app", app);
                    activity.startActivity(intent);
                }
            });
            bindTitleBar(helper, entity, adapter);
        }
    }

    private void bindScrollableMenu(BaseViewHolder helper, MyViewEntity entity) {
        applySplitterPadding(helper, entity);
        RecyclerView recyclerView = helper.getView(R.id.recyclerView);
        if (entity.getDiyMenu() == null || entity.getDiyMenu().size() <= 0) {
            recyclerView.setVisibility(View.GONE);
            bindTitleBar(helper, entity, null);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            ScrollableMenuAdapter adapter = new ScrollableMenuAdapter(entity.getDiyMenu());
            adapter.bindToRecyclerView(recyclerView);
            adapter.setOnItemClickListener((adapter1, baseView, position) -> {
                ChannelItem channel = (ChannelItem) adapter1.getData().get(position);
                if (channel == null) return;
                openTarget(channel.getJumpType(), channel.getAction(), channel.getParam(), null, null, channel.getText(), null, null);
            });
            bindTitleBar(helper, entity, adapter);
        }
    }

    private void bindOpenServiceAppsCompact(BaseViewHolder helper, MyViewEntity entity) {
        applySplitterPadding(helper, entity);
        RecyclerView recyclerView = helper.getView(R.id.recyclerView);
        if (entity.getData() == null || entity.getData().size() <= 0) {
            recyclerView.setVisibility(View.GONE);
            bindTitleBar(helper, entity, null);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            // The extra true argument is the only difference from the type-12 open-service row
            // bound above.
            OpenServiceAdapter adapter = new OpenServiceAdapter(entity.getData(), true);
            adapter.bindToRecyclerView(recyclerView);
            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter1, View baseView, int position) {
                    AppEntity app = (AppEntity) adapter1.getData().get(position);
                    if (app == null) return;
                    Intent intent = new Intent(activity, AppDetailXuanTingActivity.class);
                    intent.putExtra("extra_app", app);
                    activity.startActivity(intent);
                }
            });
            bindTitleBar(helper, entity, adapter);
        }
    }

    private void bindOpenServiceEmus(BaseViewHolder helper, MyViewEntity entity) {
        applySplitterPadding(helper, entity);
        RecyclerView recyclerView = helper.getView(R.id.recyclerView);
        if (entity.getEmuGameData() == null || entity.getEmuGameData().size() <= 0) {
            recyclerView.setVisibility(View.GONE);
            bindTitleBar(helper, entity, null);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            OpenServiceEmuAdapter adapter = new OpenServiceEmuAdapter(entity.getEmuGameData());
            adapter.bindToRecyclerView(recyclerView);
            adapter.setOnItemClickListener((adapter1, baseView, position) -> {
                // The item is looked up through the typed adapter rather than by casting the raw
                // list. In BaseQuickAdapter, getItem gives null for a position outside the data,
                // which the check below covers.
                EmuGameEntity game = adapter.getItem(position);
                if (game == null) return;
                EmuGameDetailActivity.Companion.start(activity, game.getId());
            });
            bindTitleBar(helper, entity, adapter);
        }
    }

    private void bindMiniGames(BaseViewHolder helper, MyViewEntity entity) {
        applySplitterPadding(helper, entity);
        RecyclerView recyclerView = helper.getView(R.id.recyclerView);
        if (entity.getMiniGameDataList() == null || entity.getMiniGameDataList().size() <= 0) {
            recyclerView.setVisibility(View.GONE);
            bindTitleBar(helper, entity, null);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            // Vertical layout: every mini game is stacked in the row instead of scrolled sideways.
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            MiniGameListRecycleViewAdapter adapter = new MiniGameListRecycleViewAdapter(activity, entity.getMiniGameDataList());
            adapter.bindToRecyclerView(recyclerView);
            bindTitleBar(helper, entity, adapter);
        }
    }

    private void bindAlbumList(BaseViewHolder helper, MyViewEntity entity) {
        applySplitterPadding(helper, entity);
        RecyclerView recyclerView = helper.getView(R.id.recyclerView);
        if (entity.getDataAlbum() == null || entity.getDataAlbum().size() <= 0) {
            recyclerView.setVisibility(View.GONE);
            bindTitleBar(helper, entity, null);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            SubjectRecycleViewAdapter adapter = new SubjectRecycleViewAdapter(entity.getDataAlbum());
            adapter.bindToRecyclerView(recyclerView);
            bindTitleBar(helper, entity, adapter);
        }
    }

    private void bindTopicList(BaseViewHolder helper, MyViewEntity entity) {
        applySplitterPadding(helper, entity);
        RecyclerView recyclerView = helper.getView(R.id.recyclerView);
        if (entity.getDataTopic() == null || entity.getDataTopic().size() <= 0) {
            recyclerView.setVisibility(View.GONE);
            bindTitleBar(helper, entity, null);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            HomeTopicAdapter adapter = new HomeTopicAdapter();
            // This adapter takes its data through setNewData before it is attached, unlike the
            // others, which receive the list in the constructor.
            adapter.setNewData(entity.getDataTopic());
            adapter.bindToRecyclerView(recyclerView);
            bindTitleBar(helper, entity, adapter);
        }
    }

    private void bindUserList(BaseViewHolder helper, MyViewEntity entity) {
        applySplitterPadding(helper, entity);
        RecyclerView recyclerView = helper.getView(R.id.recyclerView);
        if (entity.getDataUser() == null || entity.getDataUser().size() <= 0) {
            recyclerView.setVisibility(View.GONE);
            bindTitleBar(helper, entity, null);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            SearchResultUiUserListAdapter adapter = new SearchResultUiUserListAdapter(activity, entity.getDataUser());
            adapter.bindToRecyclerView(recyclerView);
            bindTitleBar(helper, entity, adapter);
        }
    }

    private void bindEmuGameList(BaseViewHolder helper, MyViewEntity entity) {
        applySplitterPadding(helper, entity);
        RecyclerView recyclerView = helper.getView(R.id.recyclerView);
        if (entity.getEmuGameData() == null || entity.getEmuGameData().size() <= 0) {
            recyclerView.setVisibility(View.GONE);
            bindTitleBar(helper, entity, null);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            // A null layout manager means this RecyclerView is being bound for the first time.
            // addItemDecoration stacks a new divider on every call, so the divider is added only
            // then. The check must come before setLayoutManager below, which makes it non-null
            // from then on.
            if (recyclerView.getLayoutManager() == null) {
                DividerLine.Builder builder = new DividerLine.Builder(activity);
                builder.setColorRes(R.color.divider_color);
                builder.setDividerSize(0.5f);
                builder.setInset(10.0f);
                recyclerView.addItemDecoration(builder.build());
            }
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            recyclerView.setHasFixedSize(true);
            // Picture width is the screen minus 15 dp on each side; on a 1080 px screen at 3x
            // density that is 1080 - 45*2 = 990 px.
            BigPictureAppListEmuAdapter adapter = new BigPictureAppListEmuAdapter(entity.getEmuGameData(), screenWidth - DensityUtils.dpToPx(activity, 15.0f) * 2);
            bindTitleBar(helper, entity, adapter);
            adapter.bindToRecyclerView(recyclerView);
            adapter.setOnItemClickListener((adapter1, baseView, position) -> {
                EmuGameEntity game = adapter.getItem(position);
                if (game == null) return;
                EmuGameDetailActivity.Companion.start(activity, game.getId());
            });
        }
    }

    /**
     * The rank row never calls bindTitleBar: the header shows the current page's title, and its
     * "more" text always opens the full rank list. On empty data only the list is hidden, and the
     * title bar keeps whatever visibility it had.
     */
    private void bindRankList(BaseViewHolder helper, MyViewEntity entity) {
        applySplitterPadding(helper, entity);
        RecyclerView recyclerView = helper.getView(R.id.recyclerView);
        if (entity.getRankData() == null || entity.getRankData().size() <= 0) {
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
            HomeRankAdapter adapter = new HomeRankAdapter(activity, entity.getRankData());
            adapter.bindToRecyclerView(recyclerView);
            // CenterSnapHelper is guarded the same way as LinearSnapHelper, since a recycled
            // holder's RecyclerView may already have a fling listener.
            if (recyclerView.getOnFlingListener() == null) {
                new CenterSnapHelper().attachToRecyclerView(recyclerView);
            }
            TextView title = helper.getView(R.id.my_category_tip_text);
            // The header starts with the first rank page's title; the scroll listener replaces it
            // when another page settles.
            title.setText(((RankEntity) entity.getRankData().get(0)).getTitle());
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // highlight the fully visible rank page and show its title
                        int position = layoutManager.findFirstCompletelyVisibleItemPosition();
                        // findFirstCompletelyVisibleItemPosition gives -1 when no page is fully
                        // visible, so nothing changes then. Views that are off screen come back
                        // null from findViewByPosition and are skipped.
                        if (position >= 0 && position < entity.getRankData().size()) {
                            for (int i = 0; i < entity.getRankData().size(); i++) {
                                View view = layoutManager.findViewByPosition(i);
                                if (view != null) {
                                    if (i == position) {
                                        view.setAlpha(1.0f);
                                    } else {
                                        // With three pages and page 1 fully visible after a swipe,
                                        // page 1 is drawn at alpha 1.0, the other attached pages
                                        // at 0.6, and the header switches to page 1's title.
                                        view.setAlpha(0.6f);
                                    }
                                }
                            }
                            title.setText(((RankEntity) entity.getRankData().get(position)).getTitle());
                        }
                    }
                }
            });
            TextView more = helper.getView(R.id.my_category_more_text);
            RelativeLayout bar = helper.getView(com.vallavan.lib.minigame.R.id.rl_title);
            // The bar is forced visible because the rank header and "more" link live in it even
            // when the entity has no title or button.
            bar.setVisibility(View.VISIBLE);
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, AppRankListActivity.class);
                    activity.startActivity(intent);
                }
            });
        }
    }

    private void bindEmuGameVertical(BaseViewHolder helper, MyViewEntity entity) {
        applySplitterPadding(helper, entity);
        RecyclerView recyclerView = helper.getView(R.id.recyclerView);
        if (entity.getEmuGameData() == null || entity.getEmuGameData().size() <= 0) {
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            // Decoration is added on first bind only, for the same reason as in bindEmuGameList.
            // Here it is a transparent 10 dp gap between items and after the last one.
            if (recyclerView.getLayoutManager() == null) {
                DividerLine.Builder builder = new DividerLine.Builder(activity);
                builder.setColor(Color.TRANSPARENT);
                builder.setDividerSize(10f);
                builder.setLastOffset(10f);
                builder.setInset(10f);
                recyclerView.addItemDecoration(builder.build());
            }
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            EmuGameAdapter adapter = new EmuGameAdapter(entity.getEmuGameData());
            adapter.bindToRecyclerView(recyclerView);
            adapter.setOnItemClickListener((adapter1, baseView, position) -> {
                EmuGameEntity game = adapter.getItem(position);
                if (game == null) return;
                EmuGameDetailActivity.Companion.start(activity, game.getId());
            });
            // Recorded so the refresh tick can redraw the download buttons inside this list.
            recyclerViews.add(recyclerView);
            bindTitleBar(helper, entity, adapter);
        }
    }

    private void bindAppList(BaseViewHolder helper, MyViewEntity entity) {
        applySplitterPadding(helper, entity);
        RecyclerView recyclerView = (RecyclerView) helper.getView(R.id.recyclerView);
        if (entity.getData() == null || entity.getData().size() <= 0) {
            recyclerView.setVisibility(View.GONE);
            bindTitleBar(helper, entity, null);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            AppListRecycleViewAdapter adapter = new AppListRecycleViewAdapter(activity, entity.getData());
            adapter.bindToRecyclerView(recyclerView);
            bindTitleBar(helper, entity, adapter);
            // Tracked for download-button refresh even though this row sets no click listeners of
            // its own.
            recyclerViews.add(recyclerView);
        }
    }

    private void bindScrollPictureApps(BaseViewHolder helper, MyViewEntity entity) {
        applySplitterPadding(helper, entity);
        RecyclerView recyclerView = helper.getView(R.id.recyclerView);
        if (entity.getData() == null || entity.getData().size() <= 0) {
            recyclerView.setVisibility(View.GONE);
            bindTitleBar(helper, entity, null);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            ScrollPictureAdapter adapter = new ScrollPictureAdapter(activity, entity.getData());
            adapter.bindToRecyclerView(recyclerView);
            if (recyclerView.getOnFlingListener() == null) {
                new LinearSnapHelper().attachToRecyclerView(recyclerView);
            }
            adapter.setOnItemClickListener((adapter1, baseView, position) -> {
                AppEntity app = (AppEntity) adapter1.getData().get(position);
                if (app == null) return;
                Intent intent = new Intent(activity, AppDetailXuanTingActivity.class);
                intent.putExtra("extra_app", app);
                activity.startActivity(intent);
            });
            // Only the tv_download child starts a download. This is the same BorderTextView id
            // that refreshDownloadStatus falls back to when redrawing buttons.
            adapter.setOnItemChildClickListener((adapter1, view, position) -> {
                AppEntity app = (AppEntity) adapter1.getData().get(position);
                if (app == null) return;
                if (view.getId() == R.id.tv_download) {
                    downloadApp(app);
                }
            });
            recyclerViews.add(recyclerView);
            bindTitleBar(helper, entity, adapter);
        }
    }

    private void bindScrollPictureEmus(BaseViewHolder helper, MyViewEntity entity) {
        applySplitterPadding(helper, entity);
        RecyclerView recyclerView = helper.getView(R.id.recyclerView);
        if (entity.getEmuGameData() == null || entity.getEmuGameData().size() <= 0) {
            recyclerView.setVisibility(View.GONE);
            bindTitleBar(helper, entity, null);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            ScrollPictureEmuAdapter adapter = new ScrollPictureEmuAdapter(activity, entity.getEmuGameData());
            adapter.bindToRecyclerView(recyclerView);
            if (recyclerView.getOnFlingListener() == null) {
                new LinearSnapHelper().attachToRecyclerView(recyclerView);
            }
            adapter.setOnItemClickListener((adapter1, baseView, position) -> {
                EmuGameEntity game = adapter.getItem(position);
                if (game == null) return;
                EmuGameDetailActivity.Companion.start(activity, game.getId());
            });
            recyclerViews.add(recyclerView);
            bindTitleBar(helper, entity, adapter);
        }
    }

    private void bindScrollColorApps(BaseViewHolder helper, MyViewEntity entity) {
        applySplitterPadding(helper, entity);
        final RecyclerView recyclerView = helper.getView(R.id.recyclerView);
        if (entity.getData() == null || entity.getData().size() <= 0) {
            recyclerView.setVisibility(View.GONE);
            bindTitleBar(helper, entity, null);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            // The view cache is as large as the data, so with 12 apps all 12 item views stay
            // cached and scrolling back does not rebind them.
            recyclerView.setItemViewCacheSize(entity.getData().size());
            ScrollColorAdapter adapter = new ScrollColorAdapter(activity, entity.getData());
            adapter.bindToRecyclerView(recyclerView);
            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter1, View baseView, int position) {
                    AppEntity app = (AppEntity) adapter1.getData().get(position);
                    if (app == null) return;
                    Intent intent = new Intent(activity, AppDetailXuanTingActivity.class);
                    intent.putExtra("extra_app", app);
                    activity.startActivity(intent);
                }
            });
            adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter1, View baseView, int position) {
                    AppEntity app = (AppEntity) adapter1.getData().get(position);
                    if (app == null) return;
                    // Only the top_button child triggers a download; other child views registered
                    // by ScrollColorAdapter are ignored here.
                    if (baseView.getId() == R.id.top_button) {
                        downloadApp(app);
                    }
                }
            });
            recyclerViews.add(recyclerView);
            bindTitleBar(helper, entity, adapter);
        }
    }

    /**
     * Builds a hand-made horizontal strip instead of a RecyclerView. A cover and title panel two
     * items wide sits on the left, with one inflated view per app. The strip starts with two
     * invisible, disabled spacer views so the first real app lines up after that panel. Three apps
     * give five views: two spacers, then apps with view ids 0, 1 and 2.
     */
    private void bindAppShowcaseWithMore(BaseViewHolder helper, MyViewEntity entity) {
        applySplitterPadding(helper, entity);
        ColumnHorizontalScrollView horizontalScrollView = helper.getView(R.id.cpHorizontal);
        LinearLayout linearLayout = helper.getView(R.id.cpLinearContent);
        RelativeLayout rootView = helper.getView(R.id.layout_root);
        rootView.setBackgroundColor(Color.TRANSPARENT);
        horizontalScrollView.setBackgroundColor(Color.TRANSPARENT);
        ImageView cover = helper.getView(R.id.cpInfoAreaImg);
        RelativeLayout titleBar = helper.getView(R.id.edgArea);
        titleBar.setBackgroundResource(R.drawable.bg_title_bar);
        // The cover is hidden first and shown again only when there are apps, so a recycled holder
        // cannot keep an old cover for an empty row.
        cover.setVisibility(View.GONE);
        List<AppEntity> appEntities = entity.getData();
        if (appEntities == null || appEntities.size() <= 0) {
            rootView.setVisibility(View.GONE);
        } else {
            // Earlier views are removed because a recycled holder still contains the previous
            // row's strip.
            linearLayout.removeAllViews();
            cover.setVisibility(View.VISIBLE);
            RelativeLayout rlTitle = helper.getView(R.id.cpInfoArea);
            TextView more = helper.getView(com.vallavan.lib.minigame.R.id.more);
            // The left panel is two item widths wide and 190 dp tall, matching the width handed to
            // setLeftView below.
            rlTitle.setLayoutParams(new RelativeLayout.LayoutParams(2 * itemWidth, DensityUtils.dpToPx(activity, 190.0f)));
            MyButtonEntity button = entity.getButton();
            if (button != null) {
                more.setVisibility(View.VISIBLE);
                more.setText(button.getText());
                more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // This button passes the row's title to openTarget, unlike
                        // bindAppShowcase, which passes the button's own text.
                        openTarget(button.getJumpType(), button.getAction(), button.getParam(), null, null, entity.getTitle(), null, null);
                    }
                });
            } else {
                // INVISIBLE rather than GONE keeps the button's space in the title layout.
                more.setVisibility(View.INVISIBLE);
            }
            int size = appEntities.size() + 2;
            horizontalScrollView.setup(activity, screenWidth, linearLayout, null, null, rootView);
            horizontalScrollView.setLeftView(rlTitle, 2 * itemWidth);
            int itemHeight = DensityUtils.dpToPx(activity, 160.0f);
            ImageLoader.loadImage(activity, entity.getCover(), cover);
            for (int i = 0; i < size; i++) {
                // Width and margin are raw pixels, not dp: with itemWidth 216 each item is 186 px
                // wide with a 40 px right margin, while the height is 160 dp converted to pixels.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth - 30, itemHeight);
                params.gravity = Gravity.CENTER;
                View view = LayoutInflater.from(activity).inflate(R.layout.item_appdetail_cpitem, null);
                ImageView img;
                TextView txt;
                params.setMargins(0, 0, 40, 0);
                txt = view.findViewById(R.id.text);
                img = view.findViewById(R.id.image);
                if (i == 0 || i == 1) {
                    view.setVisibility(View.INVISIBLE);
                    view.setEnabled(false);
                    linearLayout.addView(view, i, params);
                } else {
                    int j = i - 2;
                    // j is the index into the app list once the two spacers are skipped, so i = 2
                    // reads the first app.
                    AppEntity app = appEntities.get(j);
                    ImageLoader.loadCornerImage(activity, app.getIcon(), img, R.drawable.ic_app_placeholder, 5);
                    view.setId(j);
                    txt.setText(app.getTitle());
                    // The first real app starts in the selected state.
                    if (i == 2) {
                        view.setSelected(true);
                    }
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(activity, AppDetailXuanTingActivity.class);
                            intent.putExtra("extra_app", app);
                            activity.startActivity(intent);
                        }
                    });
                    linearLayout.addView(view, i, params);
                }
            }
        }
    }

    /**
     * Same spacer-and-strip construction as bindAppShowcaseWithMore. In addition, this row fills a
     * logo, name and bordered "more" button inside the left panel, and uses a larger icon corner
     * radius.
     */
    private void bindAppShowcase(BaseViewHolder helper, MyViewEntity entity) {
        applySplitterPadding(helper, entity);
        ColumnHorizontalScrollView horizontalScrollView = helper.getView(R.id.cpHorizontal);
        LinearLayout linearLayout = helper.getView(R.id.cpLinearContent);
        RelativeLayout rootView = helper.getView(R.id.layout_root);
        rootView.setBackgroundColor(Color.TRANSPARENT);
        horizontalScrollView.setBackgroundColor(Color.TRANSPARENT);
        ImageView cover = helper.getView(R.id.cpInfoAreaImg);
        RelativeLayout titleBar = helper.getView(R.id.edgArea);
        titleBar.setBackgroundResource(R.drawable.bg_title_bar);
        cover.setVisibility(View.GONE);
        List<AppEntity> appEntities = entity.getData();
        if (appEntities == null || appEntities.size() <= 0) {
            rootView.setVisibility(View.GONE);
        } else {
            linearLayout.removeAllViews();
            cover.setVisibility(View.VISIBLE);
            RelativeLayout rlTitle = helper.getView(R.id.cpInfoArea);
            ImageView logo = helper.getView(R.id.cpIcon);
            TextView title = helper.getView(R.id.cpName);
            BorderTextView more = helper.getView(R.id.cpMore);
            rlTitle.setLayoutParams(new RelativeLayout.LayoutParams(2 * itemWidth, DensityUtils.dpToPx(activity, 190.0f)));
            int size = appEntities.size();
            size = size + 2;
            horizontalScrollView.setup(activity, screenWidth, linearLayout, null, null, rootView);
            horizontalScrollView.setLeftView(rlTitle, 2 * itemWidth);
            int itemHeight = DensityUtils.dpToPx(activity, 160.0f);
            ImageLoader.loadImage(activity, entity.getCover(), cover);
            ImageLoader.loadPlaceholderCroppedImage(activity, entity.getLogo(), logo, R.drawable.ic_app_placeholder);
            title.setText(entity.getTitle());
            MyButtonEntity button = entity.getButton();
            if (button != null) {
                // -1 is the int value of opaque white, used here for both state colors.
                more.setStateColors(-1, -1);
                more.setText(button.getText());
                more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // When the entity has no button, this view keeps whatever text and
                        // listener a previous bind gave it.
                        openTarget(button.getJumpType(), button.getAction(), button.getParam(), null, null, button.getText(), null, null);
                    }
                });
            }
            for (int i = 0; i < size; i++) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth - 30, itemHeight);
                params.gravity = Gravity.CENTER;
                View view = LayoutInflater.from(activity).inflate(R.layout.item_appdetail_cpitem, null);
                ImageView img;
                TextView txt;
                params.setMargins(0, 0, 40, 0);
                txt = view.findViewById(R.id.text);
                img = view.findViewById(R.id.image);
                if (i == 0 || i == 1) {
                    view.setVisibility(View.INVISIBLE);
                    view.setEnabled(false);
                    linearLayout.addView(view, i, params);
                } else {
                    int j = i - 2;
                    AppEntity app = appEntities.get(j);
                    ImageLoader.loadCornerImage(activity, app.getIcon(), img, R.drawable.ic_app_placeholder, 10);
                    view.setId(j);
                    txt.setText(app.getTitle());
                    if (i == 2) {
                        view.setSelected(true);
                    }
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(activity, AppDetailXuanTingActivity.class);
                            intent.putExtra("extra_app", app);
                            activity.startActivity(intent);
                        }
                    });
                    linearLayout.addView(view, i, params);
                }
            }
        }
    }

    /**
     * Type 5 builds the adapter in mode 1 and type 6 in mode 2. Only type 6 handles child clicks
     * (download on top_button, video on worthPlayImg) and is registered for download-button
     * refresh; type 5 rows are not refreshed.
     */
    private void bindBigPictureList(BaseViewHolder helper, MyViewEntity entity, int viewType) {
        applySplitterPadding(helper, entity);
        RecyclerView recyclerView = (RecyclerView) helper.getView(R.id.recyclerView);
        if (entity.getData() == null || entity.getData().size() <= 0) {
            recyclerView.setVisibility(View.GONE);
            bindTitleBar(helper, entity, null);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            if (recyclerView.getLayoutManager() == null) {
                DividerLine.Builder builder = new DividerLine.Builder(activity);
                builder.setColorRes(R.color.divider_color);
                builder.setDividerSize(0.5f);
                builder.setInset(10.0f);
                recyclerView.addItemDecoration(builder.build());
            }
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            recyclerView.setHasFixedSize(true);
            BigPictureAppListAdapter adapter;
            if (viewType == 5) {
                adapter = new BigPictureAppListAdapter(entity.getData(), screenWidth - DensityUtils.dpToPx(activity, 15.0f) * 2, 1);
            } else {
                adapter = new BigPictureAppListAdapter(entity.getData(), screenWidth - DensityUtils.dpToPx(activity, 15.0f) * 2, 2);
            }
            bindTitleBar(helper, entity, adapter);
            adapter.bindToRecyclerView(recyclerView);
            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter1, View baseView, int position) {
                    AppEntity app = (AppEntity) adapter1.getData().get(position);
                    if (app == null) return;
                    Intent intent = new Intent(activity, AppDetailXuanTingActivity.class);
                    intent.putExtra("extra_app", app);
                    activity.startActivity(intent);
                }
            });
            if (viewType == 6) {
                adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                    @Override
                    public void onItemChildClick(BaseQuickAdapter adapter1, View baseView, int position) {
                        AppEntity app = (AppEntity) adapter1.getData().get(position);
                        if (app == null) return;
                        if (baseView.getId() == R.id.top_button) {
                            downloadApp(app);
                        } else if (baseView.getId() == R.id.worthPlayImg) {
                            // The player opens only when the app has a non-empty video; otherwise
                            // the tap is ignored.
                            if (TextUtils.isEmpty(app.getVideo())) return;
                            Intent intent = new Intent(activity, PlayerActivity.class);
                            intent.putExtra("extra_app", app);
                            activity.startActivity(intent);
                        }
                    }
                });
                recyclerViews.add(recyclerView);
            }
        }
    }

    /**
     * Starts a download, or opens an H5 game, for one app. A native app's fileLink doubles as a
     * notice: when it is empty or contains "#" or "http", the download proceeds. Any other text,
     * such as "Coming soon", is shown as a toast and nothing is downloaded.
     */
    private void downloadApp(AppEntity app) {
        GameTypeEnum gameType = GameTypeEnum.Companion.fromGameTypeCode(app.getGameClassType());
        if (gameType != GameTypeEnum.H5_GAME) {
            String tips = app.getFileLink();
            if (StringUtils.isEmpty(app.getFileLink()) || app.getFileLink().toLowerCase().contains("#") || app.getFileLink().toLowerCase().contains("http")) {
                tips = "";
            }
            if (StringUtils.isEmpty(tips)) {
                // An existing record is looked up by appId and versionCode. Without one, the
                // download starts from the AppEntity itself.
                final DownloadEntity download = DownloadManager2.getDownload(app.getAppId(), app.getVersionCode());
                if (download != null) {
                    int networkType = DeviceUtils3.getNetworkType(activity);
                    // The network type is read fresh here, not taken from the cached field. On
                    // type 1 or a negative type the record restarts at once. On other types, a
                    // record in status 1 or -1 asks for confirmation when the reminder preference
                    // is on, and any other status starts directly.
                    if (networkType != 1 && networkType >= 0) {
                        if (download.getStatus() != 1 && download.getStatus() != -1) {
                            AppDownloadHelper.startDownload(activity, download);
                        } else if (AppPreferences.isWifiRemind()) {
                            // The cancel button has no listener, so cancelling only closes the
                            // dialog and leaves the record as it is.
                            UiHelper.showDialog(activity, "网络提醒", "当前使用非wifi流量下载，请确认是否继续(如不需提醒，请至 设置 处勾选配置)!", "继续", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    AppDownloadHelper.startDownload(activity, download);
                                }
                            }, "取消", null);
                        } else {
                            AppDownloadHelper.startDownload(activity, download);
                        }
                    } else {
                        AppDownloadHelper.startDownload(activity, download);
                    }
                } else {
                    AppDownloadHelper.startDownload(activity, app);
                }
            } else {
                UiHelper.showToast(activity, tips);
            }
        } else {
            // H5 games need a logged-in user; without a user identifier the login screen opens and
            // no token is requested.
            if (TextUtils.isEmpty(AppPreferences.getUserIdentifier())) {
                Intent intent = new Intent(activity, LoginActivity.class);
                activity.startActivity(intent);
                return;
            }
            PostRequest<BaseEntity> request = RequestFactory.postRequest("https://service.example/v99/Method/Get.aspx", activity);
            request.params("Act", "getH5Token");
            request.params("UserId", AppPreferences.getUserIdentifier());
            request.params("GameId", app.getH5GameId());
            request.execute(new ToastCallback<BaseEntity>(activity) {
                @Override
                public void onSuccess(com.lzy.okgo.model.Response<BaseEntity> response) {
                    BaseEntity baseEntity = response.body();
                    // Code 0 means the message carries what H5GameActivity is started with. Code
                    // 130 asks the user to bind a phone number. Other codes get no handling in
                    // this callback.
                    if (baseEntity.getCode() == 0) {
                        H5GameActivity.Companion.start(activity, baseEntity.getMessage(), app.getAppId(), app.getH5GameId(), app.getTitle(), app.getIcon());
                    }
                    if (baseEntity.getCode() == 130) {
                        UiHelper.showDialogWithFlags(activity, "绑定提示", baseEntity.getMessage(), "立即绑定", (dialogInterface, i) -> {
                            Intent intent = new Intent(activity, BindMobileActivity.class);
                            intent.putExtra("extra_ismobile", false);
                            activity.startActivity(intent);
                        }, "先不绑定", null, true, true);
                    }
                }

                @Override
                public BaseEntity convertResponse(Response response) throws Throwable {
                    // The raw body string is parsed by BaseEntity.parseResult, so the code and
                    // message above come from that parse.
                    BaseEntity entity = new BaseEntity();
                    entity.parseResult(response.body().string());
                    return entity;
                }
            });
        }
    }


    /**
     * Redraws one download button from the stored download record. object is the button's tag: an
     * AppEntity is keyed by appId and versionCode, and an EmuGameEntity by its id and the fixed
     * version code -666, the same key the refresh dialog uses. status is refreshDownloadStatus's
     * network change code: 0 none, 1 no network, 2 switched to type 0, 3 switched to type 1.
     */
    private void updateDownloadButton(final Object object, final AppCompatTextView btn, int status) {
        if (object != null) {
            String fileLink = "";
            long appId = 0;
            int versionCode = 0;
            if (object instanceof AppEntity) {
                AppEntity app = (AppEntity) object;
                fileLink = app.getFileLink();
                appId = app.getAppId();
                versionCode = app.getVersionCode();
            } else if (object instanceof EmuGameEntity) {
                EmuGameEntity game = (EmuGameEntity) object;
                fileLink = game.getFileLink();
                appId = game.getId();
                versionCode = -666;
            }
            String tips = fileLink;
            // Same notice rule as downloadApp: when fileLink holds plain text, the button is left
            // as it is and only link-like or empty values reach the redraw.
            if (StringUtils.isEmpty(fileLink) || fileLink.toLowerCase().contains("#") || fileLink.toLowerCase().contains("http")) {
                tips = "";
            }

            if (StringUtils.isEmpty(tips)) {
                final DownloadEntity download = DownloadManager2.getDownload(appId, versionCode);
                String text = "";
                if (object instanceof AppEntity) {
                    AppEntity app = (AppEntity) object;
                    // The label text comes from AppDownloadHelper for either entity kind; the
                    // record's status below decides how a ProgressButtonColor shows it.
                    text = AppDownloadHelper.getDownloadStatusText(activity, app);
                } else if (object instanceof EmuGameEntity) {
                    EmuGameEntity game = (EmuGameEntity) object;
                    text = AppDownloadHelper.getEmuStatusText(activity, game);
                }
                if (download != null) {
                    // Record status 2 maps to button state 3, status 1 to state 2, status 0 to
                    // state 1 with a progress bar, and anything else to state 0. The status-2
                    // branch changes only ProgressButtonColor or BorderTextView, while the other
                    // branches set text on any button.
                    switch (download.getStatus()) {
                        case 2:
                            if (btn instanceof ProgressButtonColor) {
                                ((ProgressButtonColor) btn).setState(3);
                                ((ProgressButtonColor) btn).setCurrentText(text);
                            } else if (btn instanceof BorderTextView) {
                                btn.setText(text);
                            }
                            break;
                        case 1:
                            if (btn instanceof ProgressButtonColor) {
                                ((ProgressButtonColor) btn).setState(2);
                                ((ProgressButtonColor) btn).setCurrentText(text);
                            } else {
                                btn.setText(text);
                            }
                            break;
                        // Status 0 is the only case that acts on the download itself: when the
                        // network changed, it is paused, and restarted on the type-1 network.
                        case 0:
                            if (status != 0) {
                                // The record is first set to 1 and stopped; only for status 3 is
                                // it then set back to 0 and restarted, so after a switch to the
                                // type-1 network it ends in state 0 again.
                                download.setStatus(1);
                                DownloadController.stopDownload(activity, download);
                                DownloadDao.updateDownloadStatusAsync(activity, download);
                                if (status == 3) {
                                    download.setStatus(0);
                                    DownloadController.restart(activity, download);
                                    DownloadDao.updateDownloadStatusAsync(activity, download);
                                }
                            }
                            if (btn instanceof ProgressButtonColor) {
                                ((ProgressButtonColor) btn).setState(1);
                                // Progress is the status text without its last character; "45.5%"
                                // gives 45.5. Non-numeric text, or empty text where substring(0,
                                // -1) throws, is caught and leaves the progress at 0.
                                float progress = 0f;
                                try {
                                    progress = Float.parseFloat(text.substring(0, text.length() - 1));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                ((ProgressButtonColor) btn).setProgressText("", progress);
                            } else {
                                btn.setText(text);
                            }
                            break;
                        default:
                            if (btn instanceof ProgressButtonColor) {
                                ((ProgressButtonColor) btn).setState(0);
                                ((ProgressButtonColor) btn).setCurrentText(text);
                            } else {
                                btn.setText(text);
                            }
                            break;
                    }
                } else {
                    // No record yet: the button shows the helper's text in the idle state 0.
                    if (btn instanceof ProgressButtonColor) {
                        ((ProgressButtonColor) btn).setState(0);
                        ((ProgressButtonColor) btn).setCurrentText(text);
                    } else if (btn instanceof BorderTextView) {
                        btn.setText(text);
                    }
                }
            }
        } else {
            // A button with no tag is shown as a disabled-looking download button: the fixed label
            // 下载, and a gray background on the progress variant.
            if (btn instanceof ProgressButtonColor) {
                ((ProgressButtonColor) btn).setCurrentText("下载");
                ((ProgressButtonColor) btn).setmBackgroundColor(Color.GRAY);
            } else if (btn instanceof BorderTextView) {
                btn.setText("下载");
            }
        }
    }

    /**
     * Runs on every handler tick, but does nothing while the activity is not on top, so network
     * changes seen then are only acted on once it is on top again.
     */
    private void refreshDownloadStatus() {
        if (recyclerViews == null) return;
        if (!UiHelper.isActivityOnTop(activity)) return;
        int networkType = DeviceUtils3.getNetworkType(activity);
        // applyStatus: 1 on every tick with no network (-1); 2 only on the tick the type first
        // becomes 0; 3 only on the tick it first becomes 1; otherwise 0. Going from 1 to 0 gives 2
        // once, and the next tick at 0 gives 0 again.
        int applyStatus = 0;
        if (networkType == -1) {
            applyStatus = 1;
        }
        if (networkType == 0 && this.networkType != networkType) {
            applyStatus = 2;
        }
        if (networkType == 1 && this.networkType != networkType) {
            applyStatus = 3;
        }
        boolean isRemind = false;
        // isRemind records whether any download, visible or not, is currently in status 0.
        Iterator<DownloadEntity> iterator = DownloadManager2.getDownloads().iterator();
        while (iterator.hasNext()) {
            DownloadEntity entity = iterator.next();
            if (entity.getStatus() == 0) {
                isRemind = true;
                break;
            }
        }
        int status = applyStatus;
        boolean isRemind2 = isRemind;
        for (RecyclerView recyclerView : recyclerViews) {
            int count = recyclerView.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = recyclerView.getChildAt(i);
                // Button lookup order per visible child: top_button, then btn_download, then the
                // tv_download BorderTextView. Only attached children are visited, so items
                // scrolled off screen are redrawn when they are bound again.
                AppCompatTextView textView = child.findViewById(R.id.top_button);
                if (textView == null) {
                    textView = child.findViewById(R.id.btn_download);
                }
                if (textView != null) {
                    updateDownloadButton(textView.getTag(), textView, status);
                } else {
                    BorderTextView btn = child.findViewById(R.id.tv_download);
                    if (btn != null) {
                        updateDownloadButton(btn.getTag(), btn, status);
                    }
                }
            }
        }
        // By the time this dialog appears, the loop above has already set any status-0 record on a
        // visible button to 1 and stopped it, because status 1 and 2 take that path in
        // updateDownloadButton. "Continue" sets each visible record not in status 2 back to 0,
        // enqueues and restarts it, and saves it. The old networkType is still 1 only on the first
        // tick after the switch, so the dialog does not repeat each second.
        if ((status == 1 || status == 2) && this.networkType == 1 && isRemind2 && AppPreferences.isWifiRemind()) {
            UiHelper.showDialog(activity, "网络提醒", "当前使用非wifi流量下载，请确认是否继续(如不需提醒，请至 设置 处勾选配置)", "继续", (dialog, which) -> {
                for (RecyclerView recyclerView : recyclerViews) {
                    int count = recyclerView.getChildCount();
                    for (int i = 0; i < count; i++) {
                        View child = recyclerView.getChildAt(i);
                        Object object = null;
                        TextView textView = child.findViewById(R.id.top_button);
                        if (textView == null) {
                            textView = child.findViewById(R.id.btn_download);
                        }
                        if (textView != null) {
                            object = textView.getTag();
                        } else {
                            BorderTextView btn = child.findViewById(R.id.tv_download);
                            if (btn != null) {
                                object = btn.getTag();
                            }
                        }
                        if (object != null) {
                            long appId = 0;
                            int versionCode = 0;
                            if (object instanceof AppEntity) {
                                appId = ((AppEntity) object).getAppId();
                                versionCode = ((AppEntity) object).getVersionCode();
                            } else if (object instanceof EmuGameEntity) {
                                appId = ((EmuGameEntity) object).getId();
                                versionCode = -666;
                            }
                            final DownloadEntity download = DownloadManager2.getDownload(appId, versionCode);
                            if (download != null && download.getStatus() != 2) {
                                download.setStatus(0);
                                DownloadController.enqueue(activity, download);
                                DownloadController.restart(activity, download);
                                DownloadDao.updateDownloadStatusAsync(activity, download);
                            }
                        }
                    }
                }
            }, "取消", null);
        }
        // Stored last because the dialog condition above must still see the previous reading.
        this.networkType = networkType;
    }

    /**
     * Fills the shared title bar. The whole bar is GONE only when title, subtitle and button are
     * all missing; a single missing part is made INVISIBLE so the layout keeps its place. data is
     * the row's child adapter, which is passed to openTarget as the view for type-0 reloads.
     */
    private void bindTitleBar(BaseViewHolder helper, MyViewEntity entity, Object data) {
        TextView title = helper.getView(R.id.my_category_tip_text);
        TextView title2 = helper.getView(R.id.my_category_des_text);
        TextView more = helper.getView(R.id.my_category_more_text);
        RelativeLayout titleBar = helper.getView(com.vallavan.lib.minigame.R.id.rl_title);
        if (TextUtils.isEmpty(entity.getTitle()) && TextUtils.isEmpty(entity.getTitle2()) && entity.getButton() == null) {
            titleBar.setVisibility(View.GONE);
        } else {
            titleBar.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(entity.getTitle())) {
                title.setVisibility(View.INVISIBLE);
            } else {
                title.setVisibility(View.VISIBLE);
                title.setText(entity.getTitle());
            }
            if (TextUtils.isEmpty(entity.getTitle2())) {
                title2.setVisibility(View.INVISIBLE);
            } else {
                title2.setVisibility(View.VISIBLE);
                title2.setText(entity.getTitle2());
            }
            if (entity.getButton() == null) {
                more.setVisibility(View.INVISIBLE);
            } else {
                more.setVisibility(View.VISIBLE);
                more.setText(entity.getButton().getText());
                ImageView refresh = helper.getView(R.id.iv_refresh_games);
                // A button label containing 换一换 shows the refresh icon. The click then spins it
                // and hands it to openTarget, whose type-0 request clears the animation in
                // onFinish, on success or failure.
                if (entity.getButton().getText().contains("换一换")) {
                    refresh.setVisibility(View.VISIBLE);
                } else {
                    refresh.setVisibility(View.INVISIBLE);
                }
                more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (entity.getButton().getText().contains("换一换")) {
                            Animation rotateAnimation = AnimationUtils.loadAnimation(activity, R.anim.anim_refresh_rotate);
                            refresh.startAnimation(rotateAnimation);
                            openTarget(entity.getButton().getJumpType(), entity.getButton().getAction(), entity.getButton().getParam(), null, data, entity.getTitle(), refresh, null);
                        } else {
                            openTarget(entity.getButton().getJumpType(), entity.getButton().getAction(), entity.getButton().getParam(), null, data, entity.getTitle(), null, null);
                        }

                    }
                });
            }
        }
    }

    /**
     * Routes a jump type to its action. Some types need extra input and return early without it:
     * type 0 needs action and a target adapter, types 1, 6 and 30 need app, types 8, 10, 13, 25
     * and 29 need param with a specific key, and 99 needs action. Types 12 and 34 are deliberate
     * no-ops. Any unlisted type, such as 26, shows the unsupported-jump toast.
     */
    private void openTarget(int targetType, @Nullable String action, JSONObject param, JSONArray data, @Nullable Object view, String title, @Nullable ImageView icon, @Nullable AppEntity app) {
        switch (targetType) {
            case 0:
                if (TextUtils.isEmpty(action)) return;
                if (view == null) return;
                // The request path is the action followed by .aspx, and every param entry is sent
                // as its string value.
                PostRequest<AppListEntity> request = RequestFactory.postRequest("https://service.example/v99/" + action + ".aspx", activity);
                for (Map.Entry<String, Object> entry :
                        param.entrySet()) {
                    request.params(entry.getKey(), entry.getValue().toString());
                }
                request.execute(new ToastCallback<AppListEntity>(activity) {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<AppListEntity> response) {
                        AppListEntity data = response.body();
                        if (data.getCode() == 0) {
                            // On code 0 the returned apps replace the target adapter's items;
                            // AppListAdapter takes them through setItems and the two RecyclerView
                            // adapters through setNewData. Any other adapter type is left
                            // unchanged.
                            if (view instanceof AppListAdapter) {
                                ((AppListAdapter) view).setItems(data.getApps());
                            } else if (view instanceof BigPictureAppListAdapter) {
                                ((BigPictureAppListAdapter) view).setNewData(data.getApps());
                            } else if (view instanceof AppListRecycleViewAdapter) {
                                ((AppListRecycleViewAdapter) view).setNewData(data.getApps());
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (icon != null) {
                            icon.clearAnimation();
                        }
                    }

                    @Override
                    public AppListEntity convertResponse(Response response) throws Throwable {
                        AppListEntity entity = new AppListEntity();
                        // A missing body yields an empty AppListEntity instead of a parse, so
                        // onSuccess then checks the code of that default entity.
                        if (response.body() != null) {
                            entity.parseResult(response.body().string());
                        }
                        return entity;
                    }
                });
                break;
            case 1:
                if (app == null) return;
                Intent intent1 = new Intent(activity, AppDetailXuanTingActivity.class);
                intent1.putExtra("extra_app", app);
                activity.startActivity(intent1);
                break;
            case 2:
            case 3:
            case 4:
                // Jump types 2, 3 and 4 become display type codes 0, 1 and 2 through targetType -
                // 2, so type 3 opens the PC game list with display code 1.
                ContainerEmptyActivity.Companion.launchWithFragment(activity, ModuleGameListContainerFragment.Companion.newInstance(title, GameTypeEnum.PC_GAME,
                        DisplayTypeEnum.Companion.fromCode(targetType - 2), param));
                break;
            case 5:
                // Opens the subject list only when the host is a BaseActivity; otherwise the click
                // does nothing.
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).startContainerActivity(SubjectFragment.class, null);
                }
                break;
            case 6:
                if (app == null) return;
                Intent intent2 = new Intent(activity, SubjectDetailActivity.class);
                SubjectEntity subject = new SubjectEntity();
                // The subject is identified by the app's appId used as album id; no other subject
                // fields are filled.
                subject.setAlbumId(app.getAppId());
                intent2.putExtra("extra_subject", subject);
                activity.startActivity(intent2);
                break;
            case 7:
                NewHomeActivity.jumpActivityByType(activity, 6);
                break;
            case 8:
                if (param == null) {
                    return;
                }
                // CpId is read as a long; without the key nothing opens.
                if (param.containsKey("CpId")) {
                    Intent intentd2 = new Intent(activity, CpDetailActivity.class);
                    intentd2.putExtra("EXTRA_CPID", param.getLongValue("CpId"));
                    activity.startActivity(intentd2);
                }
                break;
            case 9:
                Intent intent3 = new Intent(activity, NewUCContentActivity.class);
                intent3.putExtra("uc_title", "点播游戏");
                intent3.putExtra("uc_id", 6);
                activity.startActivity(intent3);
                break;
            case 10:
                if (param == null) {
                    return;
                }
                if (param.containsKey("Id")) {
                    Intent intent1p1 = new Intent(activity, DemandGameDetailActivity.class);
                    intent1p1.putExtra("extra_demandid", param.getIntValue("Id"));
                    activity.startActivity(intent1p1);
                }
                break;
            case 11:
                Intent intent4 = new Intent(activity, GiftActivity.class);
                activity.startActivity(intent4);
                break;
            case 12:
                break;
            case 13:
                if (param == null) {
                    return;
                }
                if (param.containsKey("CommentId")) {
                    CommentDetailActivity.startActivity(activity, param.getIntValue("CommentId"));
                }
                break;
            case 14:
                Intent intent1p = new Intent(activity, OpenServiceActivity.class);
                activity.startActivity(intent1p);
                break;
            case 15:
                Intent intent6 = new Intent(activity, AppManagerActivity.class);
                activity.startActivity(intent6);
                break;
            case 16:
                Intent intent4s = new Intent(activity, GoogleActivity.class);
                activity.startActivity(intent4s);
                break;
            case 17:
                Intent intent3b = new Intent(activity, NewUCContentActivity.class);
                intent3b.putExtra("uc_title", "黑名单");
                intent3b.putExtra("uc_id", 4);
                activity.startActivity(intent3b);
                break;
            case 18:
                Intent intent7a = new Intent(activity, MyNoticeActivity.class);
                // When the device identifier is invalid, the login screen opens instead, and the
                // notice intent built above is not used.
                if (AppPreferences.isDeviceIdentifierInvalid()) {
                    Intent loginIntent = new Intent(activity, LoginActivity.class);
                    activity.startActivity(loginIntent);
                    return;
                }
                activity.startActivity(intent7a);
                break;
            case 19:
                Intent intent5 = new Intent(activity, UserRankingListActivity.class);
                activity.startActivity(intent5);
                break;
            case 20:
                Intent intent7b = new Intent(activity, ColorPickerActivity.class);
                activity.startActivity(intent7b);
                break;
            case 21:
                Intent intent8 = new Intent(activity, WebActivity.class);
                intent8.putExtra("extra_title", "在线客服");
                // The support page address carries the user identifier, the device model and the
                // app version name as query values.
                String net = "https://service.example/v99/Service/KeFu.aspx?UserId=" + AppPreferences.getUserIdentifier() + "&GameName=客户端首页&Phone=" + Build.MODEL + "&AppVersion=" + DensityUtils.getVersionName(activity);
                intent8.putExtra("extra_url", net);
                activity.startActivity(intent8);
                break;
            case 22:
                NewHomeActivity.jumpActivityByType(activity, 5);
                break;
            case 23:
                Intent intent9 = new Intent(activity, DownloadActivity.class);
                activity.startActivity(intent9);
                break;
            case 24:
                Intent intent10 = new Intent(activity, CommentWallActivity.class);
                activity.startActivity(intent10);
                break;
            case 25:
                if (param == null) {
                    return;
                }
                // The web page title is the caller's title, so banners, channels and buttons each
                // name the page after their own text.
                if (param.containsKey("Url")) {
                    Intent intent1m1 = new Intent(activity, WebActivity.class);
                    intent1m1.putExtra("extra_title", title);
                    intent1m1.putExtra("extra_url", param.getString("Url"));
                    activity.startActivity(intent1m1);
                }
                break;
            case 27:
                Intent intent5m = new Intent(activity, AppRankListActivity.class);
                activity.startActivity(intent5m);
                break;
            case 28:
                ArticleListActivity.startActivity(activity, title);
                break;
            case 29:
                if (param == null) {
                    return;
                }
                if (param.containsKey("ArticleId")) {
                    Intent intent3p = new Intent(activity, ArticleDetailActivity.class);
                    intent3p.putExtra("id", param.getIntValue("ArticleId"));
                    activity.startActivity(intent3p);
                }
                break;
            case 30:
                if (app == null) return;
                // The long appId is narrowed to int for the emulator game detail screen.
                EmuGameDetailActivity.Companion.start(activity, (int) app.getAppId());
                break;
            case 31:
                ContainerEmptyActivity.Companion.launchWithFragment(activity, ModuleGameListContainerFragment.Companion.newInstance(title, GameTypeEnum.SIMULATION_GAME,
                        DisplayTypeEnum.DISPLAY_TYPE_STANDARD, param));
                break;
            case 32:
            case 33:
                if (!TextUtils.isEmpty(AppPreferences.getUserIdentifier())) {
                    // A logged-in user's account is synced first, and the game center opens
                    // whether the sync succeeds or fails. Without a user identifier it opens
                    // straight away.
                    MgcAccountManager.syncAccount(activity, AppPreferences.getUserIdentifier(), "", "", "", true, new SyncUserInfoListener() {
                        @Override
                        public void onSuccess(LoginResultBean loginResult) {
                            Leto.getInstance().startGameCenter(activity);
                        }

                        @Override
                        public void onFail(String msg, String s1) {
                            Leto.getInstance().startGameCenter(activity);
                        }
                    });
                } else {
                    Leto.getInstance().startGameCenter(activity);
                }
                break;
            case 34:
                break;
            case 99:
                // Custom pages need a non-empty action; title and param are forwarded unchanged.
                if (TextUtils.isEmpty(action)) return;
                CustomActivity.startActivity(activity, action, title, param);
                break;
            default:
                UiHelper.showToast(activity, "未支持的跳转，请检查版本更新");
                break;
        }

    }
}

/*
 * Shows a paged, tab-filtered list of user comments for one app or emulator game, under a header
 * with a rating summary. The arguments, or bindApp and bindEmuGame, fill in the id, type, star
 * histogram and comment count. onViewCreated then builds the header, the adapter and its
 * listeners, computes the score bars, and clicks the all tab to start loading. Each tab (all,
 * good, bad, fine) has its own page record and in-flight flag, and every load goes through
 * requestComments, whose callbacks apply a response only if its tab is still selected. Load-more,
 * reload and refreshComments all dispatch on tabIndex, and liking a comment updates the shown list
 * in place.
 */
package com.norvinor.website.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvinor.core.widget.EmptyView;
import com.norvinor.website.data.database.SuggestDao;
import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.data.entity.CommentEntity;
import com.norvinor.website.data.entity.CommentListEntity;
import com.norvinor.website.data.entity.EmuGameEntity;
import com.norvinor.website.http.RequestFactory;
import com.norvinor.website.http.ToastCallback;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.settings.DensityUtils;
import com.norvinor.website.ui.activity.CommentDetailActivity;
import com.norvinor.website.ui.activity.LoginActivity;
import com.norvinor.website.ui.adapter.CommentLoadAdapter;
import com.norvinor.website.ui.widget.CustomView.BorderTextView;
import com.norvinor.website.ui.widget.CustomView.StarBarView;
import com.norvinor.website.ui.widget.MessagePop;
import com.norvinor.website.util.JsonUtil;
import com.norvinor.website.util.network.http.BaseEntity;
import com.norvinor.website.util.StringUtils;
import com.norvinor.website.util.dialog.UiHelper;
import com.norvinor.website.util.ui.activity.BaseActivity;
import com.norvinor.website.util.ui.widget.CustomProgressBar;
import com.leto.game.fcm.R;

import com.lzy.okgo.request.PostRequest;

import java.text.DecimalFormat;
import java.util.List;

import okhttp3.Response;

public class CommentListOfAppDetailFragment extends Fragment {
    private EmptyView emptyView;
    private MessagePop messagePop;//复制本文功能

    /**
     * 当前分类TabIndex
     * 0 全部
     * 1 好评
     * 2 差评
     * 3 精选
     */
    private int tabIndex = 0;

    /**
     * Sent as AppId with every comment request and passed to the comment detail screen together
     * with a comment id.
     */
    private long appId;//评论数据
    /**
     * Star histogram as five '|'-separated counts, one-star first, parsed in onViewCreated; when
     * empty, the score block is left as inflated.
     */
    private String commentStar;//评论数据
    /**
     * Gate for every loader: at zero, the all and fine loaders clear the list and hide the header
     * parts, while the good and bad loaders do nothing; refreshComments raises it by one.
     */
    private int commentCount;//评论数据
    /**
     * Host activity used as the context for requests, toasts, the pop-up and detail screens; it is
     * set through setActivity or taken from getActivity when still null.
     */
    private BaseActivity activity;
    private RecyclerView recyclerView;

    /**
     * classId and viewId are sent with each comment request; binding an emulator game sets both to
     * zero.
     */
    private long classId;
    private long viewId;
    /**
     * Set to 0 when bound to an app and to 3 when bound to an emulator game; it is sent as TypeId,
     * and a value of 0 hides the tab row in the header.
     */
    private int typeId;

    private CommentLoadAdapter commentAdapter;
    /**
     * In-flight flags, one per tab. Each is set when that tab's request starts and cleared in its
     * onFinish, so repeated scroll or click events cannot start a second request for the same tab.
     */
    private boolean loadingAll;
    private boolean loadingGood;
    private boolean loadingBad;
    private boolean loadingFine;
    /**
     * Shown only after a failed request while the list is empty; a click reloads page 1 of the
     * current tab.
     */
    private View reloadView;
    /**
     * Paging state per tab: the page index the server last returned, and whether an empty page has
     * been seen, which makes load-more end instead of sending another request.
     */
    private final CommentListEntity allPage = new CommentListEntity();
    private final CommentListEntity goodPage = new CommentListEntity();
    private final CommentListEntity badPage = new CommentListEntity();
    private final CommentListEntity finePage = new CommentListEntity();
    /**
     * Views inside headerView, looked up in onViewCreated; they must be assigned before the first
     * load, because the loaders and callbacks change their visibility.
     */
    private ViewGroup titleBarContainer;
    private BorderTextView allTab;
    private BorderTextView goodTab;
    private BorderTextView badTab;
    private BorderTextView fineTab;
    private RelativeLayout scoreLayout;


    /**
     * 融合头部
     */
    private View headerView;
    private TextView scoreText;
    private StarBarView starBar;
    private CustomProgressBar firstProgress;
    private CustomProgressBar secondProgress;
    private CustomProgressBar thirdProgress;
    private CustomProgressBar fourthProgress;
    private CustomProgressBar fifthProgress;
    private TextView firstPercentText1;
    private TextView secondPercentText1;
    private TextView thirdPercentText1;
    private TextView fourthPercentText1;
    private TextView fifthPercentText1;


    /**
     * False while a like request is in flight and reset in onFinish, so only one like request runs
     * at a time.
     */
    private boolean canPraise = true;
    /**
     * Called by the adapter for like actions. A null entity with action -1 opens the login screen,
     * and a comment already liked or disliked only gets a toast. Otherwise it posts a
     * PraiseComment request with the comment and user ids and, on code 0, marks the comment liked
     * locally.
     */
    private final CommentLoadAdapter.OnCommentActionListener praiseListener = new CommentLoadAdapter.OnCommentActionListener() {
        @Override
        public void onCommentAction(CommentEntity commentEntity, int action) {
            if (commentEntity == null) {
                if (action == -1) {
                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    startActivity(intent);
                }
                return;
            }
            if (commentEntity.isHasDislike()) {
                UiHelper.showToast(getContext(), "您已踩过该评论");
                return;
            }
            if (commentEntity.isHasLike()) {
                UiHelper.showToast(getContext(), "您已赞过该评论");
                return;
            }

            if (!canPraise) {
                return;
            }
            canPraise = false;

            PostRequest<BaseEntity> request = RequestFactory.<BaseEntity>postRequest("https://api.comment-hub.example/v99/Method/Post.aspx", activity)
                    .params("Act", "PraiseComment")
                    .params("CommentId", commentEntity.getCommentId())
                    .params("UserId", com.norvinor.website.settings.AppPreferences.getUserIdentifier());
            request.execute(new ToastCallback<BaseEntity>(activity) {
                @Override
                public void onSuccess(com.lzy.okgo.model.Response<BaseEntity> response) {
                    BaseEntity entity = response.body();
                    // A non-zero code shows the server message and leaves the list unchanged.
                    if (entity.getCode() != 0) {
                        UiHelper.showToast(activity, entity.getMessage());
                    } else {
                        onPraised(commentEntity.getCommentId());
                    }
                }

                @Override
                public BaseEntity convertResponse(Response response) throws Throwable {
                    BaseEntity baseEntity = new BaseEntity();
                    baseEntity.parseResult(response.body().string());
                    return baseEntity;
                }

                @Override
                public void onFinish() {
                    // Runs after success or error, so the gate reopens either way.
                    canPraise = true;
                }
            });
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the layout params are set explicitly to fill the width and
        // wrap the content; it is attached to the adapter as a header later in onViewCreated.
        headerView = inflater.inflate(R.layout.partial_comment_header, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        headerView.setLayoutParams(params);
        // Keeps an activity already given through setActivity; otherwise it casts the host, which
        // therefore has to be a BaseActivity.
        if (activity == null) {
            activity = (BaseActivity) getActivity();
        }
        AppPreferences.getSkinColorValue();
        return inflater.inflate(R.layout.fragment_comment_style2_app,
                container, false);
    }

    @Override
    public void onDestroy() {
        recyclerView = null;
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments come from newInstanceForApp or newInstanceForEmuGame, each of which sets
        // only one key; bindEntities prefers the app when both are present.
        Bundle args = getArguments();
        if (args != null) {
            bindEntities((AppEntity) args.getSerializable("appEntity"),
                    (EmuGameEntity) args.getSerializable("emuGameEntity"));
        }
        messagePop = new MessagePop(activity, false);
        reloadView = view.findViewById(R.id.reload);
        reloadView.setBackgroundColor(Color.WHITE);
        // Reloads page 1 of whichever tab is selected, using the same dispatch as refreshComments.
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //刷新
                switch (tabIndex) {
                    case 1:
                        loadGoodComments(1, false);
                        break;
                    case 2:
                        loadBadComments(1, false);
                        break;
                    case 3:
                        loadFineComments(1);
                        break;
                    default:
                        loadAllComments(1, false);
                        break;
                }
            }
        });

        //对于游戏不支持筛选和精选
        headerView.findViewById(R.id.commentTabLayout).setVisibility(typeId == 0 ? View.GONE : View.VISIBLE);
        allTab = headerView.findViewById(R.id.allCommentTab);
        fineTab = headerView.findViewById(R.id.fineCommentTab);
        goodTab = headerView.findViewById(R.id.goodCommentTab);
        badTab = headerView.findViewById(R.id.badCommentTab);
        // All four tabs share tabClickListener, which tells them apart by view id.
        allTab.setOnClickListener(tabClickListener);
        fineTab.setOnClickListener(tabClickListener);
        goodTab.setOnClickListener(tabClickListener);
        badTab.setOnClickListener(tabClickListener);
        starBar = headerView.findViewById(R.id.starBar);
        scoreText = headerView.findViewById(R.id.scoreText);
        /*
        应用皮肤颜色
         */
        int color = AppPreferences.getSkinColorValue();
        ((ImageView) headerView.findViewById(R.id.noCommentRatingStar)).setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        // The tab labels take the same skin color as the empty-rating star.
        allTab.setTextColor(color);
        fineTab.setTextColor(color);
        goodTab.setTextColor(color);
        badTab.setTextColor(color);

        titleBarContainer = headerView.findViewById(R.id.title_bar);
        scoreLayout = headerView.findViewById(R.id.commentScoreLayout);
        firstProgress = headerView.findViewById(R.id.firstProgress);
        secondProgress = headerView.findViewById(R.id.secondProgress);
        thirdProgress = headerView.findViewById(R.id.thirdProgress);
        fourthProgress = headerView.findViewById(R.id.fourthProgress);
        fifthProgress = headerView.findViewById(R.id.fifthProgress);
        firstPercentText1 = headerView.findViewById(R.id.firstPercentText);
        secondPercentText1 = headerView.findViewById(R.id.secondPercentText);
        thirdPercentText1 = headerView.findViewById(R.id.thirdPercentText);
        fourthPercentText1 = headerView.findViewById(R.id.fourthPercentText);
        fifthPercentText1 = headerView.findViewById(R.id.fifthPercentText);
        recyclerView = view.findViewById(R.id.recyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // Starts with no data. The header, empty view and footer are added around binding, and
        // setHeaderAndEmpty keeps the header visible while the empty view is shown.
        commentAdapter = new CommentLoadAdapter(null, activity);
        commentAdapter.addHeaderView(headerView);
        emptyView = new EmptyView(activity);
        emptyView.setText(getString(R.string.noAppDataText));
        commentAdapter.setEmptyView(emptyView);
        commentAdapter.bindToRecyclerView(recyclerView);
        commentAdapter.setHeaderAndEmpty(true);
        // A blank 30 dp footer leaves space below the last comment.
        View View1 = new View(activity);
        View1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(activity, 30.0F)));
        commentAdapter.addFooterView(View1);
        // Runs when the list reaches its end. It requests the page after the one the selected tab
        // last received, or tells the adapter there is no more once that tab has seen an empty
        // page. For example, after page 3 of good comments arrives, the next scroll asks for page
        // 4.
        commentAdapter.setOnLoadMoreListener(() -> {
            switch (tabIndex) {
                case 1: {
                    if (!goodPage.isLoadAllComment()) {
                        loadGoodComments(goodPage.getPageIndex() + 1, false);
                    } else {
                        commentAdapter.loadMoreEnd();
                    }
                    break;
                }
                case 2: {
                    if (!badPage.isLoadAllComment()) {
                        loadBadComments(badPage.getPageIndex() + 1, false);
                    } else {
                        commentAdapter.loadMoreEnd();
                    }
                    break;
                }
                case 3: {
                    if (!finePage.isLoadAllComment()) {
                        loadFineComments(finePage.getPageIndex() + 1);
                    } else {
                        commentAdapter.loadMoreEnd();
                    }
                    break;
                }
                default: {
                    if (!allPage.isLoadAllComment()) {
                        loadAllComments(allPage.getPageIndex() + 1, false);
                    } else {
                        commentAdapter.loadMoreEnd();
                    }
                    break;
                }
            }
        }, recyclerView);
        // Among the child views, only the reply button opens the comment detail screen, with the
        // comment id and appId.
        commentAdapter.setOnItemChildClickListener((adapter, view1, position) -> {
            if (view1.getId() == R.id.reply) {
                CommentEntity entity = (CommentEntity) adapter.getData().get(position);
                if (entity == null) return;
                CommentDetailActivity.startActivity(activity, entity.getCommentId(), appId);
            }
        });
        // Tapping anywhere else on an item opens the same detail screen.
        commentAdapter.setOnItemClickListener((adapter, view1, position) -> {
            CommentEntity entity = (CommentEntity) adapter.getData().get(position);
            if (entity == null) return;
            CommentDetailActivity.startActivity(activity, entity.getCommentId(), appId);
        });
        // A long press opens the copy and report pop-up, anchored at the pressed child view;
        // returning true reports the event as handled.
        commentAdapter.setOnItemChildLongClickListener((baseQuickAdapter, view1, i) -> {
            CommentEntity commentEntity = (CommentEntity) baseQuickAdapter.getData().get(i);
            if (commentEntity == null)
                return false;

            final CharSequence text;
            if (view instanceof TextView) {
                text = ((TextView) view).getText();
            } else {
                text = commentEntity.getContentSpanned(view.getContext());
            }

            // The listener is replaced on each long press, so it acts on the comment and text
            // captured for this press.
            messagePop.setOnMessageClickListener((pop, index, type) -> {
                if (type == MessagePop.MessageType.TYPE_COPY) {
                    messagePop.toastAndDismiss(text.toString());
                } else if (type == MessagePop.MessageType.TYPE_REPORT) {
                    messagePop.reportComment(commentEntity);
                }
            });
            messagePop.showAtAnchor(view1, true);
            return true;
        });
        // Tells RecyclerView that changes to the adapter's data do not change the size of the list
        // view itself.
        recyclerView.setHasFixedSize(true);
        commentAdapter.setOnCommentActionListener(praiseListener);

        // Skipped when commentStar is empty. The string must split into at least five integer
        // fields; fewer fields or non-numeric text throws here.
        if (!StringUtils.isEmpty(commentStar)) {
            String[] stars = commentStar.split("\\|");
            int firstCount = Integer.parseInt(stars[0], 10),
                    secondCount = Integer.parseInt(stars[1], 10),
                    thirdCount = Integer.parseInt(stars[2], 10),
                    fourthCount = Integer.parseInt(stars[3], 10),
                    fifithCount = Integer.parseInt(stars[4], 10);

            // A total of zero hides the score block instead of dividing by zero.
            int total = firstCount + secondCount + thirdCount + fourthCount + fifithCount;
            if (total != 0) {
                // Weighted average of the star values. Example: '2|0|1|3|4' gives a total of 10
                // and (2+0+3+12+20)/10 = 3.7, shown as '3.7'.
                double score = ((double) (1 * firstCount + 2 * secondCount + 3 * thirdCount + 4 * fourthCount + 5 * fifithCount)) / total;

                DecimalFormat decimalFormat = new DecimalFormat("0.0");
                String p = decimalFormat.format(score);
                scoreText.setText(p);

                // Integer division truncates the first four shares, and the fifth takes whatever
                // is left of 100. With '2|0|1|3|4' the shares are 20, 0, 10 and 30, and the fifth
                // is 100-60 = 40.
                int firstPercent = (firstCount * 100) / total,
                        secondPercent = (secondCount * 100) / total,
                        thirdPercent = (thirdCount * 100) / total,
                        fourthPercent = (fourthCount * 100) / total,
                        fifithPercent = 100 - firstPercent - secondPercent - thirdPercent - fourthPercent;
                // Each bar gets its share as the filled part and the rest of 100 as the unfilled
                // part.
                firstProgress.setProgressValues(firstPercent, 100 - firstPercent);
                secondProgress.setProgressValues(secondPercent, 100 - secondPercent);
                thirdProgress.setProgressValues(thirdPercent, 100 - thirdPercent);
                fourthProgress.setProgressValues(fourthPercent, 100 - fourthPercent);
                fifthProgress.setProgressValues(fifithPercent, 100 - fifithPercent);

                firstPercentText1.setText(firstPercent + "%");
                secondPercentText1.setText(secondPercent + "%");
                thirdPercentText1.setText(thirdPercent + "%");
                fourthPercentText1.setText(fourthPercent + "%");
                fifthPercentText1.setText(fifithPercent + "%");
                // The star bar gets the unrounded average, while the text shows it to one decimal
                // place.
                starBar.setStarMark((float) score);
            } else {
                scoreLayout.setVisibility(View.GONE);
            }
        }
        // Selecting the all tab through the shared listener sets tabIndex to 0 and loads page 1.
        // It has to come last, because the loaders use the header views found above.
        allTab.performClick();
    }

    /**
     * Reloads page 1 of the selected tab after a rebind, and does nothing before the fragment is
     * added or while no activity is known. Values of tabIndex outside 0 to 3 load nothing here,
     * while the switches elsewhere treat them as the all tab.
     */
    private void loadCurrentTab() {
        if (activity == null || !isAdded()) {
            return;
        }
        if (tabIndex == 0) {
            loadAllComments(1, false);
        }
        if (tabIndex == 1) {
            loadGoodComments(1, false);
        }
        if (tabIndex == 2) {
            loadBadComments(1, false);
        }
        if (tabIndex == 3) {
            loadFineComments(1);
        }
    }

    /**
     * 加载全部评论
     */
    private void loadAllComments(int pageIndex, boolean delay) {
        // While a request for this tab is running, the call does nothing; the callback's onFinish
        // clears the flag.
        if (loadingAll) {
            return;
        }
        // With no comments, the all tab skips the network and shows the empty state: reload
        // button, title bar and score block hidden, and the list emptied.
        if (commentCount > 0) {
            loadingAll = true;
            if (activity == null) {
                activity = (BaseActivity) getActivity();
            }
            // The title bar is shown before the request is sent; an empty first page hides it
            // again in the response callback.
            titleBarContainer.setVisibility(View.VISIBLE);
            requestComments(0, pageIndex);
        } else {
            reloadView.setVisibility(View.GONE);
            titleBarContainer.setVisibility(View.GONE);
            scoreLayout.setVisibility(View.GONE);
            commentAdapter.setNewData(null);
        }
    }

    /**
     * 加载好评
     */
    private void loadGoodComments(int pageIndex, boolean delay) {
        if (loadingGood) {
            return;
        }
        // Unlike the all and fine loaders, a zero count here leaves the list and header as they
        // are.
        if (commentCount > 0) {
            loadingGood = true;
            if (activity == null) {
                activity = (BaseActivity) getActivity();
            }
            requestComments(1, pageIndex);
        }
    }

    /**
     * 加载差评
     */
    private void loadBadComments(int pageIndex, boolean delay) {
        if (loadingBad) {
            return;
        }
        if (commentCount > 0) {
            // Same gating as loadGoodComments, for sort index 2.
            loadingBad = true;
            if (activity == null) {
                activity = (BaseActivity) getActivity();
            }
            requestComments(2, pageIndex);
        }
    }

    /**
     * 加载精选
     */
    private void loadFineComments(int pageIndex) {
        if (loadingFine) {
            return;
        }
        if (commentCount > 0) {
            // Mirrors loadAllComments, but uses sort index 3 and the fine-tab flag.
            loadingFine = true;
            if (activity == null) {
                activity = (BaseActivity) getActivity();
            }
            titleBarContainer.setVisibility(View.VISIBLE);
            requestComments(3, pageIndex);
        } else {
            reloadView.setVisibility(View.GONE);
            titleBarContainer.setVisibility(View.GONE);
            scoreLayout.setVisibility(View.GONE);
            commentAdapter.setNewData(null);
        }
    }

    /**
     * Posts one page request for a sort index: 1 for good, 2 for bad, 3 for fine, anything else
     * for all. Each branch has its own callback, differing in which loading flag, page record and
     * tab number it checks; the all callback also updates the tab labels.
     */
    private void requestComments(int index, final int pageIndex) {
        // Hides the reload button at the start of every request; onError shows it again only if
        // the list is still empty.
        reloadView.setVisibility(View.GONE);
        String userId = com.norvinor.website.settings.AppPreferences.getUserIdentifier();
        // Login is sent as 1 when a user id is stored and as 0 when it is empty.
        boolean loginStatue = !StringUtils.isEmpty(userId);
        // The all tab sends an empty Sort value.
        String sort = "";
        switch (index) {
            case 1: {
                sort = "Good";
                break;
            }
            case 2: {
                sort = "Bad";
                break;
            }
            case 3: {
                sort = "Fine";
                break;
            }
        }
        PostRequest<CommentListEntity> request = RequestFactory.<CommentListEntity>postRequest("https://api.comment-hub.example/v99/Info/Comment.aspx", activity)
                .params("AppId", appId)
                .params("TypeId", typeId)
                .params("ClassId", classId)
                .params("ViewId", viewId)
                .params("Login", loginStatue ? 1 : 0)
                .params("Sort", sort)
                .params("UserId", userId)
                .params("Page", pageIndex);
        // The request is built once above; only the callback depends on the index.
        switch (index) {
            case 1:
                request.execute(new ToastCallback<CommentListEntity>(activity) {
                    @Override
                    public void onError(com.lzy.okgo.model.Response<CommentListEntity> cacheResponse) {
                        super.onError(cacheResponse);
                        // The reload button appears only if this tab is still selected and nothing
                        // is listed, so a failed load-more keeps the comments already shown.
                        if (tabIndex == 1) {
                            if (commentAdapter.getData().size() <= 0) {
                                reloadView.setVisibility(View.VISIBLE);
                            }
                        }
                        // Also marks the adapter's pending load-more as failed.
                        commentAdapter.loadMoreFail();
                    }

                    @Override
                    public void onFinish() {
                        // Runs after success or error, so this tab can load again.
                        loadingGood = false;
                    }

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<CommentListEntity> response) {
                        CommentListEntity commentList = response.body();
                        // A null body or a non-zero code shows a toast and fails the pending
                        // load-more, without touching the paging state.
                        if (commentList == null || commentList.getCode() != 0) {
                            UiHelper.showToast(activity, commentList == null ? "读取数据失败" : commentList.getMessage());
                            commentAdapter.loadMoreFail();
                        } else {
                            // A response for a tab the user has left is dropped, and its page
                            // record stays as it was.
                            if (tabIndex == 1) {
                                goodPage.setPageIndex(commentList.getPageIndex());
                                // A missing or empty list marks the tab as finished, so its next
                                // load-more calls loadMoreEnd instead of requesting.
                                goodPage.setLoadAllComment((commentList.getCommentEntityList() == null ? 0 : commentList.getCommentEntityList().size()) <= 0);
                                // A page index of 1 or lower replaces the list and toggles the
                                // empty view; later pages are appended and complete the load-more.
                                if (commentList.getPageIndex() <= 1) {
                                    if (goodPage.isLoadAllComment()) {
                                        emptyView.setVisibility(View.VISIBLE);
                                    } else {
                                        emptyView.setVisibility(View.GONE);
                                    }

                                    commentAdapter.setNewData(commentList.getCommentEntityList());

                                } else {
                                    commentAdapter.addData(commentList.getCommentEntityList());
                                    commentAdapter.loadMoreComplete();
                                }
                            }


                        }
                    }

                    @Override
                    public CommentListEntity convertResponse(Response response) throws Throwable {
                        CommentListEntity bean = null;
                        if (response.body() != null) {
                            bean = JsonUtil.parseObject(response.body().string(), CommentListEntity.class);
                            if (bean != null) bean.parseSuggestionStatus(activity);
                        }
                        return bean;
                    }
                });
                break;
            case 2:
                // Same handling as the good-comment callback, bound to loadingBad, badPage and tab
                // 2.
                request.execute(new ToastCallback<CommentListEntity>(activity) {
                    @Override
                    public void onError(com.lzy.okgo.model.Response<CommentListEntity> cacheResponse) {
                        super.onError(cacheResponse);
                        if (tabIndex == 2) {
                            if (commentAdapter.getData().size() <= 0) {
                                reloadView.setVisibility(View.VISIBLE);
                            }
                        }
                        commentAdapter.loadMoreFail();
                    }

                    @Override
                    public void onFinish() {
                        loadingBad = false;
                    }

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<CommentListEntity> response) {
                        CommentListEntity commentList = response.body();
                        if (commentList == null || commentList.getCode() != 0) {
                            commentAdapter.loadMoreFail();
                            UiHelper.showToast(activity, commentList == null ? "读取数据失败" : commentList.getMessage());
                        } else {
                            if (tabIndex == 2) {
                                badPage.setPageIndex(commentList.getPageIndex());
                                badPage.setLoadAllComment((commentList.getCommentEntityList() == null ? 0 : commentList.getCommentEntityList().size()) <= 0);
                                if (commentList.getPageIndex() <= 1) {
                                    if (badPage.isLoadAllComment()) {
                                        emptyView.setVisibility(View.VISIBLE);
                                    } else {
                                        emptyView.setVisibility(View.GONE);
                                    }

                                    commentAdapter.setNewData(commentList.getCommentEntityList());

                                } else {
                                    commentAdapter.addData(commentList.getCommentEntityList());
                                    commentAdapter.loadMoreComplete();
                                }
                            }


                        }
                    }

                    @Override
                    public CommentListEntity convertResponse(Response response) throws Throwable {
                        CommentListEntity bean = null;
                        if (response.body() != null) {
                            bean = JsonUtil.parseObject(response.body().string(), CommentListEntity.class);
                            if (bean != null) bean.parseSuggestionStatus(activity);
                        }
                        return bean;
                    }
                });
                break;
            case 3:
                // Same handling for the fine tab, bound to loadingFine, finePage and tab 3.
                request.execute(new ToastCallback<CommentListEntity>(activity) {
                    @Override
                    public void onError(com.lzy.okgo.model.Response<CommentListEntity> cacheResponse) {
                        super.onError(cacheResponse);

                        if (tabIndex == 3) {
                            if (commentAdapter.getData().size() <= 0) {
                                reloadView.setVisibility(View.VISIBLE);
                            }
                        }
                        commentAdapter.loadMoreFail();
                    }

                    @Override
                    public void onFinish() {
                        loadingFine = false;
                    }

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<CommentListEntity> response) {
                        CommentListEntity commentList = response.body();
                        if (commentList == null || commentList.getCode() != 0) {
                            commentAdapter.loadMoreFail();
                            UiHelper.showToast(activity, commentList == null ? "读取数据失败" : commentList.getMessage());
                        } else {
                            if (tabIndex == 3) {
                                finePage.setPageIndex(commentList.getPageIndex());
                                finePage.setLoadAllComment((commentList.getCommentEntityList() == null ? 0 : commentList.getCommentEntityList().size()) <= 0);
                                if (commentList.getPageIndex() <= 1) {
                                    if (finePage.isLoadAllComment()) {
                                        emptyView.setVisibility(View.VISIBLE);
                                    } else {
                                        emptyView.setVisibility(View.GONE);
                                    }

                                    commentAdapter.setNewData(commentList.getCommentEntityList());

                                } else {
                                    commentAdapter.addData(commentList.getCommentEntityList());
                                    commentAdapter.loadMoreComplete();
                                }
                            }

                        }
                    }

                    @Override
                    public CommentListEntity convertResponse(Response response) throws Throwable {
                        CommentListEntity bean = null;
                        if (response.body() != null) {
                            bean = JsonUtil.parseObject(response.body().string(), CommentListEntity.class);
                            if (bean != null) bean.parseSuggestionStatus(activity);
                        }
                        return bean;
                    }
                });
                break;
            default:
                // Callback for the all tab; besides paging, its first page also sets the header
                // visibility and the tab labels.
                request.execute(new ToastCallback<CommentListEntity>(activity) {
                    @Override
                    public void onError(com.lzy.okgo.model.Response<CommentListEntity> cacheResponse) {
                        super.onError(cacheResponse);

                        if (tabIndex == 0) {
                            if (commentAdapter.getData().size() <= 0) {
                                reloadView.setVisibility(View.VISIBLE);
                            }
                        }
                        commentAdapter.loadMoreFail();
                    }

                    @Override
                    public void onFinish() {
                        loadingAll = false;
                    }

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<CommentListEntity> response) {
                        CommentListEntity commentList = response.body();
                        if (commentList == null || commentList.getCode() != 0) {
                            UiHelper.showToast(activity, commentList == null ? "读取数据失败" : commentList.getMessage());
                            commentAdapter.loadMoreFail();
                        } else {
                            if (tabIndex == 0) {
                                allPage.setPageIndex(commentList.getPageIndex());
                                allPage.setLoadAllComment((commentList.getCommentEntityList() == null ? 0 : commentList.getCommentEntityList().size()) <= 0);
                                if (commentList.getPageIndex() <= 1) {
                                    // An empty first page hides the title bar and score block and
                                    // shows the empty view.
                                    if (allPage.isLoadAllComment()) {
                                        titleBarContainer.setVisibility(View.GONE);
                                        scoreLayout.setVisibility(View.GONE);
                                        emptyView.setVisibility(View.VISIBLE);
                                    } else {
                                        titleBarContainer.setVisibility(View.VISIBLE);
                                        emptyView.setVisibility(View.GONE);
                                        // A count of -1 leaves the tab's current label; any other
                                        // value is formatted into the label.
                                        if (commentList.getRowCount() != -1) {
                                            allTab.setText("全部(" + StringUtils.formatCount(commentList.getRowCount()) + ")");
                                        }

                                        // The fine tab is shown only when the server reports at
                                        // least one selected comment, and hidden otherwise.
                                        if (commentList.getPrecisionCount() > 0) {
                                            fineTab.setVisibility(View.VISIBLE);
                                            fineTab.setText("精选(" + StringUtils.formatCount(commentList.getPrecisionCount()) + ")");
                                        } else {
                                            fineTab.setVisibility(View.GONE);
                                        }
                                        if (commentList.getPositiveCount() != -1) {
                                            goodTab.setText("好评(" + StringUtils.formatCount(commentList.getPositiveCount()) + ")");
                                        }
                                        if (commentList.getNegativeCount() != -1) {
                                            badTab.setText("差评(" + StringUtils.formatCount(commentList.getNegativeCount()) + ")");
                                        }
                                    }

                                    commentAdapter.setNewData(commentList.getCommentEntityList());

                                } else {
                                    commentAdapter.addData(commentList.getCommentEntityList());
                                    commentAdapter.loadMoreComplete();
                                }
                            }


                        }
                    }

                    @Override
                    public CommentListEntity convertResponse(Response response) throws Throwable {
                        CommentListEntity bean = null;
                        if (response.body() != null) {
                            bean = JsonUtil.parseObject(response.body().string(), CommentListEntity.class);
                            if (bean != null) bean.parseSuggestionStatus(activity);
                        }
                        return bean;
                    }
                });
                break;
        }

    }

    /**
     * Marks exactly one tab as selected, stores its index, then loads page 1 of it; clicking the
     * tab already selected reloads it. tabIndex must be up to date before any response arrives,
     * because the callbacks compare against it.
     */
    private final View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.fineCommentTab: {//精选
                    tabIndex = 3;
                    allTab.setSelected(false);
                    fineTab.setSelected(true);
                    goodTab.setSelected(false);
                    badTab.setSelected(false);
                    loadFineComments(1);
                    break;
                }
                case R.id.goodCommentTab: {
                    allTab.setSelected(false);
                    fineTab.setSelected(false);
                    goodTab.setSelected(true);
                    badTab.setSelected(false);
                    tabIndex = 1;
                    loadGoodComments(1, false);
                    break;
                }
                case R.id.badCommentTab: {
                    allTab.setSelected(false);
                    fineTab.setSelected(false);
                    goodTab.setSelected(false);
                    badTab.setSelected(true);
                    tabIndex = 2;
                    loadBadComments(1, false);
                    break;
                }
                case R.id.allCommentTab: {
                    tabIndex = 0;
                    allTab.setSelected(true);
                    fineTab.setSelected(false);
                    goodTab.setSelected(false);
                    badTab.setSelected(false);
                    loadAllComments(1, false);
                    break;
                }
            }
        }
    };

    /**
     * Stores the app under the 'appEntity' argument key that onViewCreated reads back.
     */
    public static CommentListOfAppDetailFragment newInstanceForApp(AppEntity appEntity) {
        CommentListOfAppDetailFragment f = new CommentListOfAppDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("appEntity", appEntity);
        f.setArguments(args);
        return f;
    }

    /**
     * Lets the host supply the activity before onCreateView; otherwise the fragment casts
     * getActivity().
     */
    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Copies the ids, histogram and count from whichever entity is non-null, preferring the app.
     * With both null, the fields keep their earlier values. An emulator game gets type 3 and zero
     * class and view ids.
     */
    private void bindEntities(AppEntity app, EmuGameEntity emuGame) {
        //app模式
        if (app != null) {
            appId = app.getAppId();
            typeId = 0;//游戏模式
            classId = app.getClassId();
            viewId = app.getViewId();
            commentStar = app.getCommentStar();
            //评论数量
            commentCount = app.getCommentCount();
        } else if (emuGame != null) {
            appId = emuGame.getId();
            typeId = 3;
            classId = 0L;
            viewId = 0L;
            commentStar = emuGame.getCommentStar();
            commentCount = emuGame.getCommentCount();
        }
    }

    /**
     * Updates every listed comment with this id: it flags the comment as liked, raises its like
     * count by one and records the like through SuggestDao with type 2, then redraws the whole
     * list.
     */
    private void onPraised(long commentId) {
        List<CommentEntity> commentEntity = commentAdapter.getData();
        for (CommentEntity item : commentEntity) {
            if (item.getCommentId() == commentId) {
                item.setHasLike(true);
                item.setGood(item.getGood() + 1);
                SuggestDao.insertSuggestionAsync(activity, commentId, 2);
            }
        }
        commentAdapter.notifyDataSetChanged();
    }

    /**
     * Stores the game under 'emuGameEntity'; onViewCreated binds it when the app key is absent.
     */
    public static CommentListOfAppDetailFragment newInstanceForEmuGame(EmuGameEntity emuGame) {
        CommentListOfAppDetailFragment f = new CommentListOfAppDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("emuGameEntity", emuGame);
        f.setArguments(args);
        return f;
    }

    /**
     * 评论数加一并刷新当前分类的第一页数据
     */
    public void refreshComments() {
        // Raising the count lets a list that started with zero comments pass the loaders'
        // commentCount > 0 check.
        commentCount++;
        switch (tabIndex) {
            case 1:
                loadGoodComments(1, false);
                break;
            case 2:
                loadBadComments(1, false);
                break;
            case 3:
                loadFineComments(1);
                break;
            default:
                loadAllComments(1, false);
                break;
        }
    }

    /**
     * Rebinds to a game and reloads the current tab; loadCurrentTab skips the load while the
     * fragment is not added.
     */
    public void bindEmuGame(EmuGameEntity emuGame) {
        bindEntities(null, emuGame);
        loadCurrentTab();
    }

    /**
     * Rebinds to an app and reloads the current tab, with the same attach check as bindEmuGame.
     */
    public void bindApp(AppEntity app) {
        bindEntities(app, null);
        loadCurrentTab();
    }
}

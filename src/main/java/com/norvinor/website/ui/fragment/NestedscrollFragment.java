/*
 * Fills the scrolling detail page of a single game from an AppEntity passed in the fragment
 * arguments, showing and hiding each section by whether its data is present. onViewCreated finds
 * the views, then calls bindApp, which fills every section in turn and hands the pipe- and
 * hash-separated strings to helper methods that parse them. Two network calls run on button taps:
 * one refreshes the curated game grid, and one fetches rebate settings before showing an appeal
 * form. A single click listener serves the form's date, submit and cancel views, and reads state
 * (rebateTag, needId, the inputs) that bindApp and the rebate response set beforehand.
 */
package com.norvinor.website.ui.fragment;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.norvinor.website.R;
import com.norvinor.website.http.ToastCallback;
import com.norvinor.website.http.RequestFactory;
import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.data.entity.AppListEntity;
import com.norvinor.website.data.entity.CpInfoEntity;
import com.norvinor.website.data.entity.Tag;
import com.norvinor.website.settings.DensityUtils;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.ui.LabelItem;
import com.norvinor.website.ui.RoundedBorderSpan;
import com.norvinor.website.ui.activity.AppDetailXuanTingActivity;
import com.norvinor.website.ui.activity.AppealAppActivity;
import com.norvinor.website.ui.activity.CpDetailActivity;
import com.norvinor.website.ui.activity.PlayerActivity;
import com.norvinor.website.ui.activity.UserInfoActivity;
import com.norvinor.website.ui.activity.WebActivity;
import com.norvinor.website.ui.adapter.OldVersionAdapter;
import com.norvinor.website.ui.adapter.AppListAdapter;
import com.norvinor.website.ui.adapter.VipPriceAdapter;
import com.norvinor.website.ui.adapter.DeviceTestAdapter;
import com.norvinor.website.ui.widget.ColumnHorizontalScrollView;
import com.norvinor.website.ui.widget.CustomView.BorderTextView;
import com.norvinor.website.ui.widget.CustomView.ExpandTextView;
import com.norvinor.website.ui.widget.CustomView.ExpandTextView1;
import com.norvinor.website.ui.widget.CustomView.ProgressButtonColor;
import com.norvinor.website.ui.widget.DatePopupWindow;
import com.norvinor.website.ui.widget.transform.RoundedCornersTransform;
import com.norvinor.website.ui.widget.transform.RotateTransform;
import com.norvinor.website.util.ImageLoader;
import com.norvinor.website.util.network.http.BaseEntity;
import com.norvinor.website.util.StringUtils;
import com.norvinor.website.util.DateUtils;
import com.norvinor.website.util.dialog.DeviceUtils2;
import com.norvinor.website.util.dialog.UiHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.request.PostRequest;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Owns views found in mRootView plus a form view inflated separately for the rebate dialog.
 * bindApp may be called again with another app and rebuilds each section from scratch.
 */
public class NestedscrollFragment extends Fragment {

    /**
     * Holds the gradient background set in onViewCreated; backgroundImage stays hidden until
     * showCpHeader makes it visible.
     */
    private RelativeLayout backgroundLayout;
    private ImageView backgroundImage;

    private ColumnHorizontalScrollView cpScroll;
    private LinearLayout cpContainer;
    private RelativeLayout cpOtherLayout;
    private LinearLayout cpGamesLayout;

    /**
     * The app being shown; read from the arguments in onViewCreated and replaced by each bindApp
     * call, so the click handlers always read the latest one.
     */
    private AppEntity appEntity;


    /**
     * Horizontal strip of upcoming server openings, filled by showOpenServers and hidden when the
     * app has no such info.
     */
    private ColumnHorizontalScrollView openServerScroll;
    private LinearLayout openServerContainer;
    private RelativeLayout openServerLayout;

    private NestedScrollView scrollView;
    private View testReportLayout;
    private RecyclerView testReportList;

    /**
     * These belong to formView, the appeal form, not to mRootView; bindApp reassigns them each
     * time it re-inflates the form.
     */
    private LinearLayout idInputLayout;
    private TextView dateText;
    private EditText accountInput, roleNameInput, roleIdInput, serverInput, amountInput;

    private View mRootView;

    private ImageView expandArrow;
    private LinearLayout oldVersionContainer;
    /**
     * Adapter for the curated grid, kept as a field so the refresh callback can swap its items
     * after the request returns.
     */
    private AppListAdapter gameGridAdapter;
    /**
     * Content of formDialog; it is rebuilt by each bindApp, and the dialog takes the current one
     * through setContentView every time it is shown.
     */
    private View formView;
    private AlertDialog rebateDialog, formDialog;
    /**
     * Pixel width used to size the CP row and to split the server strip into equal columns.
     */
    private int screenWidth = 0;
    /**
     * Set from the rebate response and appended as the last line of the copied rebate text.
     */
    private String rebateTag = "";
    /**
     * When true the role ID input is shown and required on submit; set from the same rebate
     * response.
     */
    private boolean needId = false;
    /**
     * One fifth of the screen width, e.g. 216 px on a 1080 px screen; CP row items and the logo
     * block are sized from it.
     */
    private int itemWidth = 0;
    /**
     * Host activity used as Context throughout; set by setActivity or, failing that, taken from
     * getActivity in onViewCreated, and cleared in onDestroy.
     */
    private AppDetailXuanTingActivity activity;
    private ImageView leftArrow, rightArrow;
    /**
     * Skin color used for accents; stays white unless setActivity has been called before binding.
     */
    private int themeColor = Color.WHITE;

    /**
     * Written by the date picker callback only; the form reads the date back from dateText
     * instead.
     */
    private int pickedYear, pickedMonth, pickedDay;
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_detail_nestedscroll,container,false);

        return mRootView;
    }

    @Override
    public void onDestroy() {
        // Drops the activity reference so the fragment does not keep the activity alive after
        // destruction.
        activity = null;
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        scrollView = view.findViewById(R.id.scrollView);
        Bundle bundle = getArguments();
        // Requires arguments set by withAppEntity; with no arguments getArguments returns null and
        // this line throws.
        appEntity = (AppEntity) bundle.getSerializable("appEntity");
        if (activity == null) {
            activity = (AppDetailXuanTingActivity) getActivity();
        }
        // Fallback for when onCreateView did not store a root; normally mRootView is already the
        // view passed in.
        if (mRootView == null) {
            mRootView = View.inflate(activity, R.layout.fragment_detail_nestedscroll, null);
        }
        // Density helpers must be initialised with the activity before any screen width or dp
        // conversion below is read.
        DensityUtils.init(activity);
        screenWidth = DensityUtils.getActivityScreenWidth(activity);
        oldVersionContainer = mRootView.findViewById(R.id.oldVersionLayout);

        // Example: a 1080 px wide screen gives itemWidth 216, so each CP row cover is 186 px
        // square.
        itemWidth = DensityUtils.getActivityScreenWidth(activity) / 5;

        cpScroll = mRootView.findViewById(R.id.cp_scrollview);

        cpContainer = mRootView.findViewById(R.id.cp_container);
        cpOtherLayout = mRootView.findViewById(R.id.cp_layout_other);
        // Header row and its scroll view are transparent so the gradient or blurred image behind
        // them shows through.
        cpOtherLayout.setBackgroundColor(Color.TRANSPARENT);
        cpScroll.setBackgroundColor(Color.TRANSPARENT);
        // 厂商信息
        backgroundImage = mRootView.findViewById(R.id.backgroundImage);
        backgroundLayout = mRootView.findViewById(R.id.backgroundLayout);
        backgroundLayout.setBackgroundResource(R.drawable.shape_gradient_8);
        // Hidden here and shown only by showCpHeader once there is a CP cover or blurred icon to
        // display.
        backgroundImage.setVisibility(View.GONE);

        cpGamesLayout = view.findViewById(R.id.cp_game_layout);

        testReportLayout = mRootView.findViewById(R.id.test_report_layout);

        testReportList = mRootView.findViewById(R.id.test_report_list);

        // Runs last because it depends on every view found above and on activity and screenWidth
        // being set.
        bindApp(appEntity);
    }

    /**
     * Parses getmVipPrice as "level#amount" entries separated by "|", e.g. "V1#10|V2#50" gives a
     * header row plus two rows. Entries that do not split into exactly two parts are dropped, and
     * the header row is always added when the string is non-empty.
     */
    private void showVipPrices(View rootView) {
        View vipLayout = rootView.findViewById(R.id.vip_prices_layout);
        if (!StringUtils.isEmpty(appEntity.getmVipPrice())) {
            vipLayout.setVisibility(View.VISIBLE);
            TableLayout gridView = rootView.findViewById(R.id.vip_price_list);
            // Clears rows from an earlier bind so a rebind with another app does not append to the
            // old table.
            gridView.removeAllViews();
            gridView.setVisibility(View.VISIBLE);
            String[] vipPrices = appEntity.getmVipPrice().split("\\|");
            if (vipPrices != null && vipPrices.length > 0) {
                int count = vipPrices.length;
                List<LabelItem> items = new ArrayList<>();
                items.add(new LabelItem("VIP等级", "充值金额(RMB)"));
                for (int i = 0; i < count; i++) {
                    String price = vipPrices[i];
                    String[] strings = price.split("#");
                    if (strings != null && strings.length == 2) {
                        items.add(new LabelItem(strings[0],strings[1]));
                    }
                }
                // The adapter is used only as a row factory: each row is built with getView and
                // added straight into the TableLayout, so nothing is recycled and every row is
                // laid out inside the scroll view.
                VipPriceAdapter adapter = new VipPriceAdapter(activity, items);
                for (int i = 0; i < adapter.getCount();i++) {
                    View item = adapter.getView(i, null, null);
                    gridView.addView(item);
                }
            }
        } else {
            vipLayout.setVisibility(View.GONE);
        }
    }


    public void scrollToTop() {
        if (scrollView != null) {
            // A zero-velocity fling is issued first to halt any fling still running, so the smooth
            // scroll to the top is not overridden by leftover momentum.
            scrollView.fling(0);
            scrollView.smoothScrollTo(0,0);
        }
    }

    /**
     * Stores the app in the argument bundle, which the fragment manager keeps across recreation;
     * returns this so creation and configuration can be chained.
     */
    public NestedscrollFragment withAppEntity(AppEntity app) {
        Bundle args = new Bundle();
        args.putSerializable("appEntity", app);
        setArguments(args);
        return this;
    }

    /**
     * Splits the report on "|" and gives one row per part to DeviceTestAdapter; an empty string or
     * one made only of separators, such as "|", which splits into zero parts, hides the whole
     * section.
     */
    private void showTestReport(String testReport){
        if(TextUtils.isEmpty(testReport)){
            testReportLayout.setVisibility(View.GONE);
            return;
        }
        String[] testReports = testReport.split("\\|");
        if(testReports.length==0){
            testReportLayout.setVisibility(View.GONE);
            return;
        }
        testReportLayout.setVisibility(View.VISIBLE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        testReportList.setLayoutManager(layoutManager);
        // Nested scrolling is turned off so the list lays out at full height inside the outer
        // NestedScrollView and scrolls with it instead of on its own.
        testReportList.setNestedScrollingEnabled(false);
        DeviceTestAdapter adapter = new DeviceTestAdapter(testReports);
        testReportList.setAdapter(adapter);
    }

    /**
     * Should be called before bindApp, because the theme color read here tints the form title,
     * summaries and server times as they are bound.
     */
    public void setActivity(AppDetailXuanTingActivity activity) {
        this.activity = activity;
        themeColor = AppPreferences.getSkinColorValue();
    }



    /**
     * Builds the CP header: a logo block on the left, a cover or blurred background behind it, and
     * a horizontal row of the CP's other games. The caller only calls this with a non-empty list,
     * which the blurred-icon fallback relies on when reading the first item.
     */
    public void showCpHeader(List<AppEntity> otherApps) {
        cpContainer.removeAllViews();
        backgroundImage.setVisibility(View.VISIBLE);

        RelativeLayout cpLogoLayout = mRootView.findViewById(R.id.cp_logo_layout);
        ImageView cpLogo = mRootView.findViewById(R.id.cp_logo);
        TextView cpName = mRootView.findViewById(R.id.cp_name);
        BorderTextView cpDetail = mRootView.findViewById(R.id.cp_detail);

        // The logo block is two item widths wide, e.g. 432 px when itemWidth is 216, and 190 dp
        // tall.
        cpLogoLayout.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth * 2, DensityUtils.dpToPx(activity, 190.0F)));

        // Two extra positions are made for the invisible placeholders added at the start of the
        // row below.
        int count = otherApps.size() + 2;

        // Hands the scroll view its container and the layout it lives in; the two arrow fields are
        // passed as they stand.
        cpScroll.setup(activity, screenWidth, cpContainer, leftArrow, rightArrow, cpOtherLayout);

        cpScroll.setLeftView(cpLogoLayout, itemWidth * 2);

        int imgwidth = DensityUtils.dpToPx(activity, 160.0F);
        // 厂商信息
        CpInfoEntity cpInfoEntity = appEntity.getCpInfoEntity();
        if (cpInfoEntity != null) {
            // With a cover URL the cover is shown directly; without one, the first game's icon is
            // blurred by the glide-transformations BlurTransformation (radius 25, sampling 20) and
            // used as the background.
            if(!TextUtils.isEmpty(cpInfoEntity.getCover())){
                ImageLoader.loadImage(activity, cpInfoEntity.getCover(), backgroundImage);
            }else{
                RequestBuilder<Drawable> requestBuilder=Glide.with(activity).load(ImageLoader.buildGlideUrl(otherApps.get(0).getIcon()));
                RequestOptions requestOptions=new RequestOptions().dontAnimate().error(R.color.red_dot);
                requestBuilder.apply(RequestOptions.bitmapTransform(new jp.wasabeef.glide.transformations.BlurTransformation(25,20)))
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                backgroundImage.setImageDrawable(resource);
                            }
                        });
            }
            ImageLoader.loadPlaceholderCroppedImage(activity, cpInfoEntity.getCpLogo(), cpLogo, R.drawable.ic_for_default_icon);

            cpName.setText(cpInfoEntity.getCpName());

            // Both state colors are white so the detail button stays white on the dark background
            // whether pressed or not.
            cpDetail.setStateColors(0xFFFFFFFF, 0xFFFFFFFF);
            cpDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(activity, CpDetailActivity.class);
                    i.putExtra("EXTRA_CPID", cpInfoEntity.getCpId());
                    activity.startActivity(i);
                }
            });
        }

        for (int i = 0; i < count; i++) {
            // Each slot is itemWidth minus 30 wide with a 40 px right margin, so on a 1080 px
            // screen one slot plus its gap takes 226 px.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth-30, imgwidth);
            layoutParams.gravity = Gravity.CENTER;
            View view = LayoutInflater.from(activity).inflate(R.layout.item_cp_detail, null);
            layoutParams.setMargins(0, 0, 40, 0);

            TextView title = view.findViewById(com.leto.game.fcm.R.id.text);
            ImageView cover = view.findViewById(com.leto.game.fcm.R.id.image);
            cover.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth - 30, itemWidth - 30));
            // Positions 0 and 1 stay as empty, disabled views that still take up space, so the
            // first real game sits at position 2 of the row.
            if (i == 0 || i == 1) {
                view.setVisibility(View.INVISIBLE);
                view.setEnabled(false);
                cpContainer.addView(view, i, layoutParams);
                continue;
            }
            // Maps the row position back to the list, e.g. position 2 is otherApps[0].
            int index = i - 2;
            AppEntity app = otherApps.get(index);
            ImageLoader.loadCornerImage(activity, app.getIcon(), cover, R.drawable.ic_for_default_icon, 10);
            // The view id is the game's index in otherApps, so the first game gets id 0.
            view.setId(index);
            title.setText(app.getTitle());

            if (i == 2) {
                view.setSelected(true);
            }
            // Opening another game finishes this detail screen first, so moving between games does
            // not stack detail activities.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, AppDetailXuanTingActivity.class);
                    intent.putExtra("extra_app", app);
                    activity.finish();
                    activity.startActivity(intent);
                }
            });
            cpContainer.addView(view, i, layoutParams);
        }

    }

    /**
     * Fills every section for the given app; it does nothing until an activity is known and the
     * fragment is attached. The steps run in page order: appeal form, screenshots, VIP prices,
     * uploader note, server openings, test report, text sections, info lines, feedback and rebate
     * buttons, curated grid, old versions, CP section, SDK line.
     */
    public void bindApp(AppEntity app) {
        if (!(activity == null || !isAdded())) {
            // Jumps to the top first so a rebind for another app does not open mid-page.
            scrollView.scrollTo(0, 0);
            appEntity = app;
            LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (li != null) {
                // The appeal form is inflated again on every bind, so its fields always start
                // empty and reflect the current app's threshold and title.
                formView = li.inflate(R.layout.dialog_appeal_form, null);
            } else {
                formView = null;
            }

            idInputLayout = formView.findViewById(R.id.id_input_layout);
            accountInput = formView.findViewById(R.id.account_input);
            roleNameInput = formView.findViewById(R.id.role_input);
            roleIdInput = formView.findViewById(R.id.role_id_input);
            serverInput = formView.findViewById(R.id.server_input);
            amountInput = formView.findViewById(R.id.amount_input);
            amountInput.setHint("输入当日累积金额，起返点：" + app.getThreshold());
            dateText = formView.findViewById(R.id.date_text);
            TextView titleText = formView.findViewById(R.id.title_text);
            titleText.setTextColor(themeColor);
            titleText.setText(appEntity.getTitle());
            TextView dialogTitle = formView.findViewById(R.id.title);
            dialogTitle.setText("生成返利信息");

            // The form's date starts as today written as year, month and day with Chinese unit
            // characters; the picker replaces it with unpadded numbers.
            SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日");//设置日期格式
            Date now = new Date(System.currentTimeMillis());
            String time = df.format(now);

            dateText.setText(time);
            // One shared listener handles the date, submit and cancel views by switching on their
            // ids.
            dateText.setOnClickListener(clickListener);

            Button submitBtn = formView.findViewById(R.id.submit);
            submitBtn.setOnClickListener(clickListener);
            Button cancelBtn = formView.findViewById(R.id.cancel);
            cancelBtn.setOnClickListener(clickListener);

            if (mRootView == null) {
                mRootView = View.inflate(activity, R.layout.fragment_detail_nestedscroll, null);
            }


            //游戏截屏
            LinearLayout gameImgLayout = mRootView.findViewById(R.id.game_pic);

            gameImgLayout.removeAllViews();
            String thumb = "";
            // The thumbnail string wins over the screenshot string; both are "|" separated image
            // URLs.
            if (!StringUtils.isEmpty(appEntity.getThumbnail())) {
                thumb = appEntity.getThumbnail();
            } else if (!StringUtils.isEmpty(appEntity.getScreenshot())) {
                thumb = appEntity.getScreenshot();
            }

            if (!StringUtils.isEmpty(thumb)) {
                String[] thumbs = thumb.split("\\|");
                // The full URL list is passed to the photo previewer so it can page through every
                // screenshot from the tapped one.
                final List<String> screenshot = Arrays.asList(thumbs);
                for (int i = 0; i < thumbs.length; i++) {
                    final LinearLayout imgLayout = new LinearLayout(activity);

                    LinearLayout.LayoutParams imgparams = null;

                    int thumWidth = getResources().getDimensionPixelSize(R.dimen.item_detail_thum_width);
                    imgparams = new LinearLayout.LayoutParams(thumWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                    int x = getResources().getDimensionPixelSize(R.dimen.item_detail_thum_offset);
                    int y = getResources().getDimensionPixelSize(R.dimen.item_detail_thum_offset_1);

                    final ImageView imgView = new ImageView(activity);
                    imgView.setScaleType(ImageView.ScaleType.FIT_XY);

                    imgView.setImageResource(R.drawable.shape_image_default);
                    // Screenshots after the first get no left margin and a right margin of x; the
                    // first one is handled below as a video or a plain image.
                    if (i > 0) {
                        imgparams.leftMargin = 0;
                        imgparams.rightMargin = x;
                        imgparams.topMargin = y;
                        imgparams.bottomMargin = y;
                        final int finalI = i;
                        final int finalThumWidth = thumWidth;

                        // The cell is added before its bitmap loads, so the strip keeps the order
                        // of the URLs no matter which image arrives first.
                        gameImgLayout.addView(imgLayout, imgparams);

                        // Opens the previewer at this screenshot's own index.
                        imgLayout.setOnClickListener(view -> PhotoPagerPreviewerDialogFragment.newInstance(screenshot, finalI, "/DCIM/gameStore/game/").show(activity));

                        Glide.with(activity).asBitmap().load(ImageLoader.buildGlideUrl(thumbs[i])).apply(new RequestOptions().transform(new RoundedCornersTransform(15))).into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                // Images at least as wide as they are tall are rotated 90 degrees
                                // and the box height is thumWidth times width over height.
                                // Example: thumWidth 300 and a 1280x720 bitmap give a 533 px tall
                                // box holding the rotated image; a 720x1280 bitmap also gives 533
                                // px but is shown as is.
                                int width = resource.getWidth();
                                int height = resource.getHeight();
                                double factor = 1.0;
                                int sizeValue = width / height;
                                double computeValue = sizeValue >= 1 ? finalThumWidth * factor * width / height : finalThumWidth * factor * height / width;
                                LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(finalThumWidth, (int) computeValue);
                                imgLayout.addView(imgView, mLayoutParams);
                                if (sizeValue >= 1) {
                                    Glide.with(activity).load(resource)
                                            .apply(new RequestOptions().transform(new RotateTransform(90f))).into(imgView);
                                } else {
                                    imgView.setImageBitmap(resource);
                                }
                            }
                        });

                    } else {
                        // The first image becomes a video poster, with a centred play icon over
                        // it, only when the app has a video and no separate cover.
                        if (!StringUtils.isEmpty(appEntity.getVideo()) && TextUtils.isEmpty(appEntity.getCover())) {

                            final int finalThumWidth1 = thumWidth;
                            RelativeLayout relativeLayout = new RelativeLayout(activity);
                            ImageView video = new ImageView(activity);
                            video.setScaleType(ImageView.ScaleType.CENTER);
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                            video.setImageResource(R.drawable.ic_play_video);
                            video.setLayoutParams(layoutParams);

                            // Tapping the poster opens the player for the current app rather than
                            // the photo previewer.
                            imgView.setOnClickListener(view -> {
                                Intent intent = new Intent(activity, PlayerActivity.class);
                                intent.putExtra("extra_app", appEntity);
                                startActivity(intent);
                            });

                            // The poster container is added to the strip right away, but its image
                            // and play icon are added only once the bitmap has loaded.
                            gameImgLayout.addView(relativeLayout);

                            Glide.with(activity).asBitmap().load(ImageLoader.buildGlideUrl(thumbs[i])).apply(new RequestOptions().transform(new RoundedCornersTransform(15))).into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    int width = resource.getWidth();
                                    int height = resource.getHeight();
                                    double factor = 1.0;
                                    int sizeValue = width / height;
                                    double computeValue = sizeValue >= 1 ? finalThumWidth1 * factor * width / height : finalThumWidth1 * factor * height / width;
                                    LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(finalThumWidth1, (int) computeValue);
                                    // The poster gets margins x on both sides, like a plain first
                                    // screenshot.
                                    mLayoutParams.leftMargin = x;
                                    mLayoutParams.rightMargin = x;
                                    mLayoutParams.topMargin = y;
                                    mLayoutParams.bottomMargin = y;
                                    relativeLayout.addView(imgView, mLayoutParams);
                                    relativeLayout.addView(video, layoutParams);
                                    if (sizeValue >= 1) {
                                        Glide.with(activity).load(resource)
                                                .apply(new RequestOptions().transform(new RotateTransform(90f))).into(imgView);
                                    } else {
                                        imgView.setImageBitmap(resource);
                                    }
                                }
                            });
                        } else {
                            // A plain first screenshot gets margin x on both sides, so it is inset
                            // from the start of the strip.
                            imgparams.leftMargin = x;
                            imgparams.rightMargin = x;
                            imgparams.topMargin = y;
                            imgparams.bottomMargin = y;
                            gameImgLayout.addView(imgLayout, imgparams);


                            // Opens the previewer at the first screenshot.
                            imgLayout.setOnClickListener(view -> PhotoPagerPreviewerDialogFragment.newInstance(screenshot, 0, "/DCIM/gameStore/game/").show(activity));

                            Glide.with(activity).asBitmap().load(ImageLoader.buildGlideUrl(thumbs[i])).apply(new RequestOptions().transform(new RoundedCornersTransform(15))).into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    int width = resource.getWidth();
                                    int height = resource.getHeight();
                                    double factor = 1.0;
                                    int sizeValue = width / height;

                                    double computeValue = sizeValue >= 1 ? thumWidth * factor * width / height : thumWidth * factor * height / width;
                                    LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(thumWidth, (int) computeValue);
                                    imgLayout.addView(imgView, mLayoutParams);

                                    if (sizeValue >= 1) {
                                        Glide.with(activity).load(resource)
                                                .apply(new RequestOptions().transform(new RotateTransform(90f))).into(imgView);
                                    } else {
                                        imgView.setImageBitmap(resource);
                                    }

                                }
                            });
                        }

                    }
                }
            } else {
                // With no thumbnail or screenshot URLs the whole screenshot strip is hidden.
                gameImgLayout.setVisibility(View.GONE);

            }

            showVipPrices(mRootView);

            RelativeLayout uploadLayout = mRootView.findViewById(R.id.upload_layout);
            if (!TextUtils.isEmpty(appEntity.getUploadUser())) {
                TextView uploadText = mRootView.findViewById(R.id.upload_info);
                // start and end bracket the uploader's name so only that part is colored with the
                // skin color.
                int start, end;
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                // Three tab characters indent the first line of the notice.
                spannableStringBuilder.append("\t\t\t");
                spannableStringBuilder.append("该游戏由");
                start = spannableStringBuilder.length();
                spannableStringBuilder.append(appEntity.getUploadUser());
                end = spannableStringBuilder.length();
                spannableStringBuilder.append("上传分享");
                spannableStringBuilder.append("\n该游戏由网友上传分享，仅供试玩之用，请在24小时内删除，");
                spannableStringBuilder.append("由下载使用产生的版权问题请自行负责，示例平台不承担任何法律责任，");
                spannableStringBuilder.append("如果您喜欢该游戏请购买官方正版。");
                spannableStringBuilder.append("\n示例平台不拥有任何权利，其版权归该游戏的合法拥有者。");
                spannableStringBuilder.append("如果该游戏侵犯了您的版权，");
                spannableStringBuilder.append("请将相关版权证明或授权证明发送到邮箱service@gamesite.example，");
                spannableStringBuilder.append("我们将在24小时内删除该游戏。");
                spannableStringBuilder.setSpan(new ForegroundColorSpan(AppPreferences.getSkinColorValue()),start,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                uploadText.setText(spannableStringBuilder);
                uploadLayout.setVisibility(View.VISIBLE);
            } else {
                uploadLayout.setVisibility(View.GONE);
            }


            // Server opening info is "#" separated entries of "time|game|vendor", parsed by
            // showOpenServers.
            String openServerInfo = appEntity.getOpenServerInfo();

            openServerScroll = mRootView.findViewById(R.id.open_server_scroll);
            openServerContainer = mRootView.findViewById(R.id.open_server_container);
            openServerLayout = mRootView.findViewById(R.id.open_server_layout);

            if (!StringUtils.isEmpty(openServerInfo)){
                openServerLayout.setVisibility(View.VISIBLE);
                // Passed only when non-empty; showOpenServers does not check for an empty string
                // itself.
                showOpenServers(appEntity.getOpenServerInfo());
            } else {
                openServerLayout.setVisibility(View.GONE);
                openServerScroll.setVisibility(View.GONE);
                openServerContainer.setVisibility(View.GONE);
            }
            showTestReport(appEntity.getTestReport());
            // Each call shows a title and summary pair only when its text is non-empty; the
            // comment and game-content sections get special handling inside bindTextSection.
            bindTextSection(mRootView, R.id.comment_title, R.id.comment_summary, appEntity.getmNetizenComment());
            bindTextSection(mRootView, R.id.gamecontent_title, R.id.gamecontent_summary, appEntity.getExplain());
            bindTextSection(mRootView, R.id.file_title, R.id.file_summary, appEntity.getFileInfo());
            bindTextSection(mRootView, R.id.rebate_title, R.id.rebate_summary, appEntity.getFanLiInfo());
            bindTextSection(mRootView, R.id.detail_title, R.id.detail_summary, appEntity.getContent());
            bindTextSection(mRootView, R.id.update_title, R.id.update_summary, appEntity.getUpdateInfo());

            TextView languageText = mRootView.findViewById(R.id.game_language);
            languageText.setText(getString(R.string.apk_language, appEntity.getLanguage()));
            TextView authorText = mRootView.findViewById(R.id.game_author);
            authorText.setText(getString(R.string.apk_author, appEntity.getAunthor()));

            TextView updateTime = mRootView.findViewById(R.id.game_update_time);
            updateTime.setText(getString(R.string.apk_update, appEntity.getDate()));
            Button feedback = mRootView.findViewById(R.id.app_reorting);
            feedback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The last feedback time is read in "yyyy-MM-dd HH:mm" form; the appeal screen
                    // opens when none is stored or when it falls on a different calendar day from
                    // now.
                    String feedbackTime = AppPreferences.getFeedbackTime();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINESE);
                    Date now = new Date(System.currentTimeMillis());

                    if (StringUtils.isEmpty(feedbackTime)) {
                        Intent intent = new Intent(activity, AppealAppActivity.class);
                        intent.putExtra("extra_app_id", appEntity.getAppId());
                        startActivity(intent);
                    } else {
                        try {
                            Date oldDate = sdf.parse(feedbackTime);
                            Calendar oldCalendar = Calendar.getInstance();
                            Calendar newCalendar = Calendar.getInstance();
                            oldCalendar.setTime(oldDate);
                            newCalendar.setTime(now);

                            int oldYear = oldCalendar.get(Calendar.YEAR);
                            int oldMonth = oldCalendar.get(Calendar.MONTH);
                            int oldDay = oldCalendar.get(Calendar.DAY_OF_MONTH);

                            int newYear = newCalendar.get(Calendar.YEAR);
                            int newMonth = newCalendar.get(Calendar.MONTH);
                            int newDay = newCalendar.get(Calendar.DAY_OF_MONTH);

                            // Only year, month and day are compared, so feedback late one evening
                            // still allows feedback just after midnight.
                            boolean isSame = oldYear == newYear && oldMonth == newMonth && oldDay == newDay;
                            if (isSame) {
                                UiHelper.showToast(activity, "一天只能反馈一个游戏哦，请明天再反馈吧。");
                            } else {
                                Intent intent = new Intent(activity, AppealAppActivity.class);
                                intent.putExtra("extra_app_id", appEntity.getAppId());
                                startActivity(intent);
                            }


                        } catch (ParseException e) {
                            // If the stored time cannot be parsed, only the stack trace is printed
                            // and the appeal screen does not open.
                            e.printStackTrace();
                        }
                    }

                }
            });


            ProgressButtonColor rebateBtn = mRootView.findViewById(R.id.rebate_btn);
            rebateBtn.setCurrentText("申请返利");

            // The rebate button appears only when the app has rebate info, matching the rebate
            // text section bound above.
            if (StringUtils.isEmpty(appEntity.getFanLiInfo())) {
                rebateBtn.setVisibility(View.GONE);
            } else {
                rebateBtn.setVisibility(View.VISIBLE);

                rebateBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Asks the server for the app's rebate settings; a code of 0 opens the
                        // form, and any other code shows the server's message as a toast.
                        PostRequest postRequest = (PostRequest) RequestFactory.postRequest("https://service.gamesite.example/v99/Method/Get.aspx",activity);
                        postRequest.params("Act","getFanLiInfo",new boolean[0]);
                        postRequest.params("AppId",appEntity.getAppId(),new boolean[0]);
                        postRequest.execute(new ToastCallback<BaseEntity>(activity) {
                            @Override
                            public void onSuccess(com.lzy.okgo.model.Response<BaseEntity> responseWrapper) {
                                BaseEntity entity = responseWrapper.body();
                                if (entity.getCode() == 0) {
                                    // These two values must be set before the form can be
                                    // submitted, since submit appends the tag and checks the role
                                    // ID against needId.
                                    rebateTag = entity.getTag();
                                    needId = entity.isNeedId();
                                    // The dialog is created once and then reused; its content is
                                    // set to the current formView each time it is shown.
                                    if (formDialog == null) {
                                        formDialog = new AlertDialog.Builder(activity).create();
                                    }
                                    if (needId) {
                                        idInputLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        idInputLayout.setVisibility(View.GONE);
                                    }
                                    // The content view is set after show because the window's
                                    // content is in place only once the dialog has been shown.
                                    formDialog.show();
                                    Window window = formDialog.getWindow();
                                    if (window != null) {
                                        // AlertDialog sets this flag when its own content has no
                                        // text field; clearing it lets the form's EditTexts bring
                                        // up the soft keyboard.
                                        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                                        window.setContentView(formView);
                                    }
                                }else{
                                    UiHelper.showToast(activity,entity.getMessage());
                                }
                            }

                            @Override
                            public BaseEntity convertResponse(okhttp3.Response response) throws Throwable {
                                BaseEntity entity = new BaseEntity();
                                // The raw response body is read as a string and parsed by
                                // BaseEntity, which then supplies the code, tag, needId flag and
                                // message.
                                entity.parseResult(response.body().string());
                                return entity;
                            }
                        });
                    }
                });
            }

            // Curated games are shown in a grid when the list is non-empty; the refresh button
            // swaps in a fresh server list.
            List<AppEntity> goldLaunchList = appEntity.getGoldOlAppList();
            LinearLayout goldContainer = mRootView.findViewById(R.id.gold_edit_list_container);
            if (goldLaunchList != null && goldLaunchList.size() > 0) {
                goldContainer.setVisibility(View.VISIBLE);
                GridView gridView = mRootView.findViewById(R.id.gold_edit_list);
                gridView.setFocusable(false);
                TextView gameIcon = mRootView.findViewById(R.id.header_icon_text_other_game);
                TextView changeBtn = mRootView.findViewById(R.id.change_other_game_btn);
                expandArrow = mRootView.findViewById(R.id.change_other_game_head_arrow);
                expandArrow.setVisibility(View.VISIBLE);

                changeBtn.setText("换一换");
                gameGridAdapter = new AppListAdapter(activity);
                gridView.setAdapter(gameGridAdapter);
                gameGridAdapter.setItems(goldLaunchList);
                gameIcon.setText("编辑精选");
                changeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The arrow spins while the request is in flight; onFinish clears the
                        // animation after either success or failure.
                        Animation rotate = AnimationUtils.loadAnimation(activity, R.anim.rotate_default);
                        expandArrow.startAnimation(rotate);

                        PostRequest postRequest = (PostRequest) RequestFactory.postRequest("https://service.gamesite.example/v99/Method/Get.aspx",activity);
                        postRequest.params("Act","GoldOlGame",new boolean[0]);
                        postRequest.execute(new ToastCallback<AppListEntity>(activity){
                            @Override
                            public void onSuccess(com.lzy.okgo.model.Response<AppListEntity> responseWrapper) {
                                AppListEntity listEntity = responseWrapper.body();
                                // The grid is updated only on a zero code, so a failed refresh
                                // keeps the current games.
                                if (listEntity.getCode() == 0 && gameGridAdapter != null) {
                                    gameGridAdapter.setItems(listEntity.getApps());
                                }
                            }

                            @Override
                            public void onFinish() {
                                if (expandArrow != null) {
                                    expandArrow.clearAnimation();
                                }
                            }

                            @Override
                            public AppListEntity convertResponse(okhttp3.Response response) throws Throwable {
                                AppListEntity appListEntity = new AppListEntity();
                                appListEntity.parseResult(response.body().string());
                                return appListEntity;
                            }

                        });
                    }
                });
            } else {
                goldContainer.setVisibility(View.GONE);
            }

            // Old versions come from getOtherApps, while the CP section below uses
            // getCpInfoAppList.
            showOldVersions(appEntity.getOtherApps());

            List<AppEntity> otherApps = appEntity.getCpInfoAppList();
            // With CP games and a CP logo the header row is shown and the grid hidden; with games
            // but no logo the grid is shown and the header row hidden; with no games both are
            // hidden.
            if (otherApps != null && otherApps.size() > 0) {
                if (appEntity.getCpInfoEntity() != null && !TextUtils.isEmpty(appEntity.getCpInfoEntity().getCpLogo())) {
                    showCpHeader(otherApps);
                    cpGamesLayout.setVisibility(View.GONE);
                } else {
                    showCpOtherGames(otherApps);
                    cpOtherLayout.setVisibility(View.GONE);
                }
            } else {
                cpGamesLayout.setVisibility(View.GONE);
                cpOtherLayout.setVisibility(View.GONE);
            }

            TextView sdk = mRootView.findViewById(R.id.sdk_version);
            CpInfoEntity entity = appEntity.getCpInfoEntity();
            // With no CP, or a CP id of 0, the line shows the formatted SDK version; otherwise it
            // shows the CP name underlined and opens the CP detail on tap.
            if (entity == null || entity.getCpId() == 0) {
                sdk.setText(getString(R.string.apk_sdk, DeviceUtils2.formatSdkVersion(appEntity.getSdkVersion()) + ""));
            } else {
                sdk.setOnClickListener(v -> {
                    Intent i = new Intent(activity, CpDetailActivity.class);
                    i.putExtra("EXTRA_CPID", entity.getCpId());
                    startActivity(i);
                });
                sdk.setText(Html.fromHtml(getString(R.string.apk_sdk_cp, "<u>" + entity.getCpName() + "</u>")));
            }


        }
    }

    /**
     * Shows the CP's other games in a grid with its own local adapter; the header's more link
     * opens the CP detail screen by CP id.
     */
    private void showCpOtherGames(List<AppEntity> otherApps) {
        cpGamesLayout.setVisibility(View.VISIBLE);
        GridView gridView = mRootView.findViewById(R.id.other_game_list);
        gridView.setFocusable(false);
        TextView gameIcon = mRootView.findViewById(R.id.header_icon_other_game);
        TextView changeBtn = mRootView.findViewById(R.id.cp_other_game_more);
        AppListAdapter gameGridAdapter = new AppListAdapter(activity);
        gridView.setAdapter(gameGridAdapter);
        gameGridAdapter.setItems(otherApps);
        gameIcon.setText("厂家其他游戏");
        changeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, CpDetailActivity.class);
                i.putExtra("EXTRA_CPID", appEntity.getCpInfoEntity().getCpId());
                activity.startActivity(i);
            }
        });

    }

    /**
     * Entries are separated by "#", and each entry holds start time|game name|vendor name. An
     * entry without exactly three fields is skipped. Views are appended in entry order.
     */
    private void showOpenServers(String openServerInfo){
        // Clears earlier entries so rebinding does not stack server items from a previous app.
        openServerContainer.removeAllViews();
        // 每条开服信息以#分隔，条目内以|分隔三个字段
        if (openServerInfo.startsWith("#")) {
            openServerInfo = openServerInfo.replaceFirst("#","");
        }
        String[] openServers = openServerInfo.split("#");

        DateFormat df1 = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINESE);

        int count = openServers.length;
        // At most three entries share the screen width, e.g. five entries on a 1080 px screen give
        // 360 px columns and the rest are reached by scrolling.
        int number = count >= 3 ? 3 : count;
        int averageWidth = screenWidth / number;
        int offset = getResources().getDimensionPixelSize(R.dimen.item_detail_history_offset);
        openServerScroll.setup(activity, screenWidth, openServerContainer, leftArrow, rightArrow, openServerLayout);
        for (int i = 0; i < count; i++) {
            String[] openServer = openServers[i].split("\\|");
            if (openServer != null && openServer.length == 3) {

                // The start time is trimmed by DateUtils, then parsed as "MM-dd HH:mm"; if parsing
                // fails, the trimmed string is shown unchanged.
                String startTime = DateUtils.trimDateString(openServer[0], true, false);

                Date date = null;
                try {
                    date = df1.parse(startTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                String gameName = openServer[1];
                String cpName = openServer[2];

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(averageWidth - offset, LinearLayout.LayoutParams.WRAP_CONTENT);
                View view = LayoutInflater.from(activity).inflate(R.layout.item_detail_open_server, null);
                TextView topText = view.findViewById(R.id.open_server_text);
                topText.setText(gameName + " " + cpName);

                TextView bottomText = view.findViewById(R.id.open_server_time);
                bottomText.setTextColor(themeColor);
                // A parsed time is written back in the same pattern, which zero-pads it, e.g. "3-5
                // 9:30" is shown as "03-05 09:30".
                if (date != null) {
                    SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm");
                    startTime = df.format(date);
                }
                bottomText.setText(startTime);

                // The first entry is marked selected, matching how the CP row marks its first
                // game.
                if (i == 0) {
                    view.setSelected(true);
                }
                openServerContainer.addView(view, params);
            }
        }
        openServerScroll.setVisibility(View.VISIBLE);
        openServerContainer.setVisibility(View.VISIBLE);
    }


    /**
     * Lists other versions of the app in a RecyclerView; the adapter also receives the current app
     * alongside the version list.
     */
    private void showOldVersions(List<AppEntity> otherApps) {

        if (otherApps != null && otherApps.size() > 0) {
            oldVersionContainer.setVisibility(View.VISIBLE);
            BaseQuickAdapter<AppEntity, BaseViewHolder> adapter = new OldVersionAdapter(otherApps, appEntity);
            RecyclerView recyclerView = mRootView.findViewById(R.id.oldVersionList);
            recyclerView.setFocusableInTouchMode(false);
            // Nested scrolling is disabled so the list scrolls with the outer page instead of
            // inside it.
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            adapter.bindToRecyclerView(recyclerView);
        } else {
            oldVersionContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Shows or hides a title and summary pair by whether text is empty. The game-content summary
     * is white on the theme color with white-tinted arrows; the comment summary parses user
     * mentions and tags into spans; every other summary is plain text.
     */
    private void bindTextSection(View mRootView, int titleId, int summaryId, String text) {
        View titleView = mRootView.findViewById(titleId);
        ExpandTextView summary = mRootView.findViewById(summaryId);
        if (StringUtils.isEmpty(text)) {
            titleView.setVisibility(View.GONE);
            summary.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            summary.setVisibility(View.VISIBLE);
            // Black is the default; the game-content branch below then overrides it with white.
            summary.setTextColor(getResources().getColor(R.color.text_black));
            if (summaryId == R.id.gamecontent_summary) {
                summary.setTextColor(Color.WHITE);
                summary.setText(text);
                summary.setBackgroundColor(themeColor);
                // Arrow bitmaps are wrapped as drawables and tinted white with SRC_ATOP so they
                // stay visible on the theme-colored background.
                BitmapDrawable expand = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.ic_arrow_down));
                BitmapDrawable collapse = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.ic_arrow_top));
                expand.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                collapse.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                summary.setmExpandDrawable(expand);

                summary.setmCollapseDrawable(collapse);
            } else if (summaryId == R.id.comment_summary) {
                // [User]id|name[/User] 显示为可点击的 @name:，[Tag]text[/Tag] 显示为标签
                List<Integer> indexes = StringUtils.indexesOf(text, "[User]");
                List<Integer> indexes1 = StringUtils.indexesOf(text, "[/User]");
                // Mentions are parsed only when opening and closing markers are equally many;
                // otherwise the comment text is left unset in this view.
                if (indexes.size() == indexes1.size()) {
                    List<Map<String, String>> mentions = new ArrayList<>();

                    for (int j = 0; j < indexes.size(); j++) {

                        Map<String, String> map = new HashMap<>();
                        // The text between the markers is "id|name", 6 being the length of the
                        // opening marker; an entry without "|" is dropped, which makes the count
                        // check below fail.
                        String mention = text.substring(indexes.get(j) + 6, indexes1.get(j));

                        int p = mention.indexOf("|");
                        if (p != -1) {
                            String name = "@" + mention.substring(p + 1) + ":";
                            map.put("id", mention.substring(0, p));
                            map.put("name", name);
                            mentions.add(map);
                        }
                    }
                    if (indexes.size() == mentions.size()) {
                        StringBuilder builder = new StringBuilder(text);
                        List<Integer> mentionList = new ArrayList<>();
                        int alter = 0;
                        // Each mention is replaced in place, and alter tracks how far later
                        // markers have shifted left. Example: "[User]42|Bob[/User]" is 19
                        // characters and becomes "@Bob:", 5 characters, a shift of 14, which is 12
                        // plus the two-digit id length.
                        for (int index = 0; index < mentions.size(); index++) {
                            String mention = mentions.get(index).get("name");
                            String mention1 = mentions.get(index).get("id");
                            if (mention1 == null || mention == null) continue;
                            // The end of the range is the closing marker's index plus 7, its
                            // length, so the whole closing marker is removed.
                            builder.replace(indexes.get(index) - alter, indexes1.get(index) + 6 + 1 - alter, mention);
                            // Mention starts are recorded in the text after mention replacement
                            // but before tag removal; they are corrected for tags below.
                            mentionList.add(indexes.get(index) - alter);
                            alter += 12 + mention1.length();
                        }
                        summary.setMovementMethod(LinkMovementMethod.getInstance());
                        List<Tag> tags = new ArrayList<>();

                        String s = builder.toString();
                        // Tag markers are found in the text after mention replacement, so their
                        // indices match the positions stored in mentionList.
                        List<Integer> tagBegins = StringUtils.indexesOf(s, "[Tag]");
                        List<Integer> tagEnds = StringUtils.indexesOf(s, "[/Tag]");
                        if (tagBegins.size() == tagEnds.size()) {
                            List<String> tags1 = new ArrayList<>();
                            for (int index = 0; index < tagBegins.size(); index++) {
                                String tag = s.substring(tagBegins.get(index) + 5, tagEnds.get(index));
                                tags1.add(tag);
                            }
                            if (tagBegins.size() == tags1.size()) {
                                int losses = 0;
                                for (int index = 0; index < tags1.size(); index++) {
                                    String tag = tags1.get(index);
                                    // Each tag pair is replaced by its inner text; the end is the
                                    // closing marker's index plus 6, and losses grows by 11, the
                                    // two markers' combined length.
                                    builder.replace(tagBegins.get(index) - losses, tagEnds.get(index) + 5 + 1 - losses, tag);
                                    tags.add(new Tag(tagBegins.get(index) - losses, tag));
                                    losses += 11;
                                }

                                SpannableStringBuilder spanText1 = new SpannableStringBuilder(builder);
                                for (int index = 0; index < mentions.size(); index++) {
                                    String mention1 = mentions.get(index).get("id");
                                    String mention = mentions.get(index).get("name");
                                    if (mention1 == null || mention == null) continue;
                                    // The mention id must be a decimal number, as it is parsed
                                    // with Long.parseLong and passed to the user info screen.
                                    long id = Long.parseLong(mention1);
                                    int mentionStart = mentionList.get(index);
                                    // The mention start is moved left by 5 for each opening tag
                                    // marker and 6 for each closing tag marker that came before it
                                    // in the text.
                                    for (int k = 0; k < tagBegins.size(); k++) {
                                        if (tagBegins.get(k) < mentionList.get(index)) mentionStart -= 5;
                                        if (tagEnds.get(k) < mentionList.get(index)) mentionStart -= 6;
                                    }

                                    spanText1.setSpan(new ClickableSpan() {

                                        @Override
                                        public void onClick(@NonNull View widget) {
                                            UserInfoActivity.startActivity(activity, id);
                                        }

                                        @Override
                                        public void updateDrawState(TextPaint ds) {
                                            ds.setUnderlineText(false);
                                        }
                                    }, mentionStart, mentionStart + mention.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    spanText1.setSpan(new ForegroundColorSpan(themeColor), mentionStart, mentionStart + mention.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                                }

                                for (int index = 0; index < tags.size(); index++) {
                                    int tagBegin = tags.get(index).getIndex();
                                    String tagText = tags.get(index).getText();
                                    // Tags with a negative start or empty text are skipped; each
                                    // remaining tag gets a rounded border span over its text.
                                    if (tagBegin < 0 || TextUtils.isEmpty(tagText)) continue;
                                    RoundedBorderSpan span = RoundedBorderSpan.createTag(tagText.length());
                                    spanText1.setSpan(span, tagBegin, tagBegin + tagText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                                }

                                summary.setText(spanText1);
                            }
                        }
                    }


                }
            } else {
                summary.setText(text);
            }
        }
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches on view id; the listener is attached only to the form's cancel button,
            // date text and submit button.
            switch (v.getId()) {
                case R.id.cancel:
                    // 关闭申请表
                    formDialog.cancel();
                    break;
                case R.id.date_text:
                    // 选择日期
                    DatePopupWindow timePicker = new DatePopupWindow(activity);

                    // The popup is shown before its listener is set; the chosen date replaces the
                    // text with unpadded year, month and day numbers.
                    timePicker.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                    timePicker.setListener(new DatePopupWindow.DateSelectListener() {
                        @Override
                        public void onDateSelected(int year, int month, int dayOfMonth) {
                            pickedYear = year;
                            pickedMonth = month;
                            pickedDay = dayOfMonth;
                            dateText.setText(pickedYear + "年" + pickedMonth + "月" + pickedDay + "日");
                        }
                    });
                    break;
                case R.id.submit:
                    // 提交申请表
                    String account = accountInput.getText().toString();
                    String role = roleNameInput.getText().toString();
                    String roleId = roleIdInput.getText().toString();
                    String server = serverInput.getText().toString();
                    String amount = amountInput.getText().toString();
                    String date = dateText.getText().toString();
                    // Checks run in form order and stop at the first problem with one toast:
                    // account, role, role ID when needed, server, amount, threshold, date.
                    if (StringUtils.isEmpty(account)) {
                        UiHelper.showToast(activity, "请填写账号");
                        return;
                    }
                    if (StringUtils.isEmpty(role)) {
                        UiHelper.showToast(activity, "请填写角色名");
                        return;
                    }
                    if (needId && StringUtils.isEmpty(roleId)) {
                        UiHelper.showToast(activity, "请填写角色Id(点击游戏头像查看)");
                        return;
                    }
                    if (StringUtils.isEmpty(server)) {
                        UiHelper.showToast(activity, "请填写区服编号");
                        return;
                    }
                    if (StringUtils.isEmpty(amount)) {
                        UiHelper.showToast(activity, "请填写当日累计金额");
                        return;
                    }
                    double amountValue;
                    try {
                        // A non-numeric amount gets the same toast as an empty one.
                        amountValue = Double.parseDouble(amount);
                    } catch (NumberFormatException e) {
                        UiHelper.showToast(activity, "请填写当日累计金额");
                        return;
                    }
                    // Example: with a threshold of 100, an amount of "50" is rejected and "100"
                    // passes.
                    if (amountValue < appEntity.getThreshold()) {
                        UiHelper.showToast(activity, "当日累计金额低于起返点(" + appEntity.getThreshold() + ")无法返利");
                        return;
                    }
                    if (StringUtils.isEmpty(date)) {
                        UiHelper.showToast(activity, "请填写充值日期");
                        return;
                    }
                    // 复制返利信息，引导联系客服
                    String rebateInfo = "示例平台充值信息：\n"
                            + "账号：" + account + "\n"
                            + "角色名称：" + role + "\n"
                            + (needId ? "角色ID：" + roleId + "\n" : "")
                            + "游戏：" + appEntity.getTitle() + "\n"
                            + "区服：" + server + "\n"
                            + "金额：" + amount + "\n"
                            + "充值日期：" + date
                            + "\n标识：" + rebateTag;

                    // The rebate text goes to the clipboard and is also shown in a second dialog,
                    // so the user can paste it to support.
                    ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData mClipData = ClipData.newPlainText("Label", rebateInfo);
                    clipboardManager.setPrimaryClip(mClipData);
                    UiHelper.showToast(activity, "返利信息复制成功");
                    LayoutInflater factory = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View layout = factory.inflate(R.layout.dialog_resource_download, null);
                    EditText rebateText = layout.findViewById(R.id.download_url);
                    TextView rebateHint = layout.findViewById(R.id.download_hint);

                    LinearLayout qqLayout = layout.findViewById(R.id.feedback_qq_layout);
                    // The download dialog layout is reused for this text; its QQ row is hidden and
                    // the hint is shown.
                    qqLayout.setVisibility(View.GONE);
                    rebateHint.setVisibility(View.VISIBLE);
                    rebateHint.setText("已复制您的返利信息，您可以直接粘贴到输入框发送给示例平台客服");

                    rebateText.setText(rebateInfo);
                    Button commitBtn = layout.findViewById(R.id.submit);
                    commitBtn.setText("联系客服");
                    commitBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent service = new Intent(activity, WebActivity.class);
                            service.putExtra("extra_title", "在线客服");
                            // The support page URL carries the game title, user id, app id, device
                            // model and app version name as query parameters.
                            String url = "https://service.gamesite.example/v99/Service/KeFu.aspx?GameName=" + appEntity.getTitle() + "&UserId=" + AppPreferences.getUserIdentifier() + "&AppId=" + appEntity.getAppId() + "&Phone=" + Build.MODEL + "&AppVersion=" + DensityUtils.getVersionName(activity);
                            service.putExtra("extra_url", url);
                            activity.startActivity(service);
                            rebateDialog.dismiss();
                            if (rebateDialog != null) {
                                rebateDialog.cancel();
                            }

                        }
                    });
                    Button commitBtn1 = layout.findViewById(R.id.cancel);
                    // A new dialog is created on each submit and stored in the field so both of
                    // its buttons can close it.
                    rebateDialog = new AlertDialog.Builder(activity).create();
                    rebateDialog.show();
                    Window window = rebateDialog.getWindow();
                    if (window != null) {
                        window.setContentView(layout);
                        // The flag is cleared so the dialog's text field can take keyboard input,
                        // as with the form dialog.
                        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                        TextView title = window.findViewById(R.id.title);
                        title.setText("返利信息");

                    }
                    // The cancel button only closes the rebate dialog; the appeal form behind it
                    // stays as it is.
                    commitBtn1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (rebateDialog != null) {
                                rebateDialog.cancel();
                            }
                        }
                    });
                    break;
            }


        }
    };
}

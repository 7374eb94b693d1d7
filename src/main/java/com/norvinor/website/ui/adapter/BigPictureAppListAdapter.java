/*
 * Binds each AppEntity to the list_item_ajb_b big-cover row, choosing one of two layouts by
 * displayType. Odd types fill the new icon/title area under the cover, and even types fill the
 * icon, title and category area. Within each layout the type picks the rest of the row: score and
 * followers, a delete button, an add/added toggle, or a download status. In add mode, appList (set
 * directly or chosen by bindSubjects) holds the apps already added, matched by app id to pick the
 * button text. Every bound row then sizes the cover to width / 2.1 and loads the cover image.
 */
package com.norvinor.website.ui.adapter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.data.entity.AppSynopsisypeEntity;
import com.norvinor.website.data.entity.SubjectEntity;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.settings.DensityUtils;
import com.norvinor.website.ui.widget.CustomView.BorderTextView;
import com.norvinor.website.ui.widget.CustomView.ProgressButtonColor;
import com.norvinor.website.ui.widget.transform.RoundedCornersTransform;
import com.norvinor.website.util.AppDownloadHelper;
import com.norvinor.website.util.ImageLoader;
import com.norvinor.website.util.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.leto.game.fcm.R;

import java.util.List;

public class BigPictureAppListAdapter extends BaseQuickAdapter<AppEntity, BaseViewHolder> {

    /**
     * 显示类型
     * 1、3、5、7 使用新图标区域，2、4、6、8 使用图标与分类区域
     * 3、4 显示删除按钮，5、6 显示添加按钮
     */
    private int displayType;
    /**
     * Cover height in pixels, fixed once as width / 2.1 cast to int; a width of 1080 gives 514.28,
     * stored as 514.
     */
    private int coverHeight;
    /**
     * Subjects last passed to bindSubjects; here it is only stored and handed back by
     * getSubjectList.
     */
    private List<SubjectEntity> subjectList;

    //数据使用本地配置的内容
    private List<AppEntity> appList;
    private List<AppSynopsisypeEntity> synopsisList;

    /**
     * The layout is the same for every displayType; convert only changes which views are visible
     * and what they hold. width is the row width the cover height is derived from.
     */
    public BigPictureAppListAdapter(@Nullable List<AppEntity> data, int width, int displayType) {
        super(R.layout.list_item_ajb_b, data);
        coverHeight = (int) (width / 2.1);
        this.displayType = displayType;
    }

    @Override
    protected void convert(BaseViewHolder helper, AppEntity item) {
        ImageView ivThumb = helper.getView(R.id.iv_thumb);
        RelativeLayout videoLayout = helper.getView(R.id.video_layout);
        TextView app_size_tip = helper.getView(R.id.app_size_tip);
        RelativeLayout txt_pic_tag_group = helper.getView(R.id.rl_tag);

        LinearLayout synopsisLayout = helper.getView(R.id.layout_synopsis);
        LinearLayout ll_subjectSynopsis = helper.getView(R.id.ll_subjectSynopsis);
        TextView tv_subjectSynopsisNew = helper.getView(R.id.tv_bottom_subjectSynopsis);
        TextView tv_subjectSynopsis = helper.getView(R.id.tv_subjectSynopsis);

        // Odd types use the new icon area, so the thumbnail, video block and size tip are hidden,
        // and the icon, title and synopsis go into the *_new views.
        if (displayType == 1 || displayType == 3 || displayType == 5 || displayType == 7) {

            ivThumb.setVisibility(View.GONE);
            videoLayout.setVisibility(View.GONE);
            app_size_tip.setVisibility(View.GONE);

            ImageView app_icon_new = helper.getView(R.id.app_icon_new);
            // The icon URL goes through ImageLoader.buildGlideUrl and gets corners rounded by 5.
            // clearOnDetach has Glide clear the request when the view leaves its window and
            // restart it when it is attached again.
            Glide.with(mContext).load(ImageLoader.buildGlideUrl(item.getIcon())).apply(new RequestOptions().placeholder(R.drawable.ic_drawable).transform(new RoundedCornersTransform(5))).into(app_icon_new).clearOnDetach();

            TextView tv_subtitle_new = helper.getView(R.id.tv_subtitle_new);
            helper.setText(R.id.tv_title_new, item.getTitle());
            // A null or empty synopsis hides the subtitle rather than leaving a blank line.
            if (TextUtils.isEmpty(item.getAppSynopsis())) {
                tv_subtitle_new.setVisibility(View.GONE);
            } else {
                tv_subtitle_new.setVisibility(View.VISIBLE);
                tv_subtitle_new.setText(item.getAppSynopsis());
            }

            ProgressButtonColor btn_download = helper.getView(R.id.bottom_button);

            // Types 1 and 7 show no button; they show the follower count and the score instead.
            if (displayType == 1 || displayType == 7) {
                btn_download.setVisibility(View.GONE);
                helper.setText(R.id.tv_subtitle_users, item.getFollowCount() + "人关注");
                helper.setText(R.id.tv_subtitle_score, item.getAppScore() + "");
                // The 18dp size is converted to pixels for the screen density.
                // setCompoundDrawables uses the drawable's current bounds, so setBounds must run
                // first or the star has no size.
                int size = DensityUtils.dpToPx(mContext, 18f);
                TextView tv_subtitle_score = helper.getView(R.id.tv_subtitle_score);
                Drawable drawable = mContext.getResources().getDrawable(R.drawable.ic_star_black_gold);
                drawable.setBounds(0, 0, size, size);
                tv_subtitle_score.setCompoundDrawables(drawable, null, null, null);

                // Type 7 shows the subject comment read-only, in black text with the edit icon
                // hidden. With no comment, the block is hidden.
                if (displayType == 7) {
                    if (TextUtils.isEmpty(item.getSubjectSynopsis())) {
                        ll_subjectSynopsis.setVisibility(View.GONE);
                    } else {
                        tv_subjectSynopsisNew.setText(item.getSubjectSynopsis());
                        tv_subjectSynopsisNew.setTextColor(Color.BLACK);
                        helper.getView(R.id.iv_bottom_edit).setVisibility(View.GONE);
                        ll_subjectSynopsis.setVisibility(View.VISIBLE);
                    }
                }

            } else {
                // Types 3 and 5 show the bottom button and route its clicks to the adapter's child
                // click listener. Type 5 sets its text only when appList is set.
                btn_download.setVisibility(View.VISIBLE);
                helper.getView(R.id.tv_subtitle_users).setVisibility(View.GONE);
                helper.getView(R.id.tv_subtitle_score).setVisibility(View.GONE);
                helper.addOnClickListener(R.id.bottom_button);

                // Type 5 shows 添加 or 已添加 depending on whether this app's id is in appList, using
                // the dark-theme colours.
                if (displayType == 5 && appList != null) {
                    updateButtonState(btn_download, containsApp(item), true);
                } else if (displayType == 3) {
                    btn_download.setCurrentText("删除");
                    btn_download.setState(3);
                    if (TextUtils.isEmpty(item.getSubjectSynopsis())) {
                        ll_subjectSynopsis.setVisibility(View.GONE);
                    } else {
                        tv_subjectSynopsisNew.setText(item.getSubjectSynopsis());
                        ll_subjectSynopsis.setVisibility(View.VISIBLE);
                        helper.addOnClickListener(R.id.ll_subjectSynopsis);
                    }
                }

            }
        } else if (displayType == 2 || displayType == 4 || displayType == 6 || displayType == 8) {
            ImageView app_icon = helper.getView(R.id.iv_icon);
            Glide.with(mContext).load(ImageLoader.buildGlideUrl(item.getIcon())).apply(new RequestOptions().placeholder(R.drawable.ic_drawable).transform(new RoundedCornersTransform(5))).into(app_icon).clearOnDetach();
            helper.setText(R.id.tv_title, item.getTitle()).addOnClickListener(R.id.rl_cover).addOnClickListener(R.id.top_button);

            BorderTextView categoryNameTextView = helper.getView(R.id.list_item_app_tv_category);
            categoryNameTextView.setText(item.getCategoryName());

            txt_pic_tag_group.setVisibility(View.GONE);

            ProgressButtonColor btn_download = helper.getView(R.id.top_button);
            // The item is stored as the button's tag, so a click handler can read which app the
            // button belongs to.
            btn_download.setTag(item);

            // Type 2 uses the size tip for file info and the button for download status.
            if (displayType == 2) {
                if (TextUtils.isEmpty(item.getFileInfo())) {
                    app_size_tip.setVisibility(View.GONE);
                } else {
                    app_size_tip.setVisibility(View.VISIBLE);
                    app_size_tip.setText(item.getFileInfo());
                }
                String downloadLink = StringUtils.isEmpty(item.getFileLink()) ? "" : (item.getFileLink().toLowerCase().contains("#") ? "" : (item.getFileLink().toLowerCase().contains("http") ? "" : item.getFileLink()));
                if (StringUtils.isEmpty(downloadLink)) {
                    btn_download.setCurrentText(AppDownloadHelper.getDownloadStatusText(mContext, item));
                } else {
                    btn_download.setCurrentText("下载");
                    btn_download.setmBackgroundColor(Color.GRAY);
                }

            } else {

                // The other even types reuse the size tip to show the synopsis.
                if (TextUtils.isEmpty(item.getAppSynopsis())) {
                    app_size_tip.setVisibility(View.GONE);
                } else {
                    app_size_tip.setVisibility(View.VISIBLE);
                    app_size_tip.setText(item.getAppSynopsis());
                }

                // Type 4 is the delete mode of the even layout, and a non-empty subject comment is
                // clickable.
                if (displayType == 4) {
                    btn_download.setCurrentText("删除");
                    btn_download.setState(3);
                    if (TextUtils.isEmpty(item.getSubjectSynopsis())) {
                        synopsisLayout.setVisibility(View.GONE);
                    } else {
                        tv_subjectSynopsis.setText(item.getSubjectSynopsis());
                        synopsisLayout.setVisibility(View.VISIBLE);
                        helper.addOnClickListener(R.id.layout_synopsis);
                    }
                } else if (displayType == 8) {
                    btn_download.setCurrentText(AppDownloadHelper.getDownloadStatusText(mContext, item));

                    if (TextUtils.isEmpty(item.getSubjectSynopsis())) {
                        synopsisLayout.setVisibility(View.GONE);
                    } else {
                        tv_subjectSynopsis.setTextColor(Color.BLACK);
                        tv_subjectSynopsis.setText(item.getSubjectSynopsis());
                        helper.getView(R.id.iv_edit).setVisibility(View.GONE);
                        synopsisLayout.setVisibility(View.VISIBLE);
                    }
                } else if (displayType == 6 && appList != null) {
                    updateButtonState(btn_download, containsApp(item), false);
                }
            }
        }

        // Every type reaches this step. The cast holds only while rl_cover's parent is a
        // LinearLayout.
        RelativeLayout layout_cover = helper.getView(R.id.rl_cover);
        LinearLayout.LayoutParams coverParams = (LinearLayout.LayoutParams) layout_cover.getLayoutParams();
        coverParams.height = coverHeight;
        layout_cover.setLayoutParams(coverParams);

        ImageView bpImage = helper.getView(R.id.iv_cover);
        // The cover uses the 16:9 placeholder and the same corner radius of 5 as the icons.
        Glide.with(mContext).load(ImageLoader.buildGlideUrl(item.getCover())).apply(new RequestOptions().placeholder(R.drawable.ic_img_bg_16_9).transform(new RoundedCornersTransform(5))).into(bpImage).clearOnDetach();

    }

    /**
     * Replaces the added-app list read by types 5 and 6. This setter does not redraw rows already
     * bound, so the adapter must be notified afterwards.
     */
    public void setAppList(List<AppEntity> appList) {
        this.appList = appList;
    }

    public void setSynopsisList(List<AppSynopsisypeEntity> synopsisList) {
        this.synopsisList = synopsisList;
    }

    public List<AppEntity> getAppList() {
        return appList;
    }

    public List<SubjectEntity> getSubjectList() {
        return subjectList;
    }

    public List<AppSynopsisypeEntity> getSynopsisList() {
        return synopsisList;
    }

    /**
     * Linear scan over appList matching on getAppId; a null list counts as not added.
     */
    private boolean containsApp(AppEntity app) {
        if (appList == null) {
            return false;
        }
        for (AppEntity entity : appList) {
            if (entity.getAppId() == app.getAppId()) {
                return true;
            }

        }
        return false;

    }

    /**
     * The background starts as the skin colour from AppPreferences. Added: text 已添加, white cover
     * text, state 0, selected. Not added: text 添加, state 4, unselected; the dark theme switches to
     * a white background with white cover text, and the light theme keeps the skin background with
     * skin-coloured cover text.
     */
    private void updateButtonState(ProgressButtonColor btn_download, boolean contain, boolean blackTheme) {

        btn_download.setmBackgroundColor(AppPreferences.getSkinColorValue());
        if (contain) {
            btn_download.setCurrentText("已添加");
            if (blackTheme) {
                btn_download.setmBackgroundColor(AppPreferences.getSkinColorValue());
                btn_download.setTextCoverColor(Color.WHITE);
            } else {
                btn_download.setTextCoverColor(Color.WHITE);
            }

            btn_download.setState(0);
            btn_download.setSelected(true);
        } else {
            btn_download.setCurrentText("添加");
            if (blackTheme) {
                btn_download.setmBackgroundColor(Color.WHITE);
                btn_download.setTextCoverColor(Color.WHITE);
            } else {
                btn_download.setTextCoverColor(AppPreferences.getSkinColorValue());
            }

            btn_download.setState(4);
            btn_download.setSelected(false);
        }
    }

    /**
     * Keeps subjectList and takes appList from the first subject whose local id equals position,
     * then stops. If none matches, appList keeps its previous value. A null subjectList throws in
     * the loop.
     */
    public void bindSubjects(List<SubjectEntity> subjectList, int position) {
        this.subjectList = subjectList;
        for (SubjectEntity subject : subjectList) {
            if (subject.getLocalId() == position) {
                appList = subject.getLocalSubjectApps();
                break;
            }
        }

    }
}

/*
 * Binds app entries in subject search results to rows with a tag icon, rounded cover, tag chips,
 * title, a tag-and-size line, and an add button. The button shows 已添加 when the row's app id
 * appears in mApps. That list is filled either by setApps or by selectSubject, which picks the
 * chosen subject's apps, so one of them should run before rows are bound again. Taps on the add
 * button go to the adapter's child click listener, and the button's tag carries the row's
 * AppEntity.
 */
package com.norvinor.website.ui.adapter;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norvinor.website.R;
import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.data.entity.SubjectEntity;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.settings.DensityUtils;
import com.norvinor.website.ui.activity.SearchSubjectActivity;
import com.norvinor.website.ui.widget.CustomView.ProgressButtonColor;
import com.norvinor.website.util.ImageLoader;
import com.norvinor.website.util.ui.TagLayoutHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;
import java.util.Random;

public class SearchSubjectAdapter extends BaseQuickAdapter<AppEntity, BaseViewHolder> {

    private final SearchSubjectActivity activity;
    private List<AppEntity> mApps;
    private List<SubjectEntity> mSubjects;
    private final String[] hints;

    public SearchSubjectAdapter(@Nullable List<AppEntity> data,
                                @NonNull SearchSubjectActivity activity) {
        super(R.layout.item_app_1, data);
        this.activity = activity;
        hints = activity
                .getResources()
                .getStringArray(R.array.search_subject_hints);
        Random random = new Random();
        String hint = hints[random.nextInt(8)];
    }

    @Override
    protected void convert(BaseViewHolder helper, AppEntity item) {
        final ImageView imgTag = helper.getView(R.id.iv_tag);
        // A result of 0 means no icon for this tag; clearing the bitmap stops a recycled row from
        // keeping the previous app's icon.
        int iconRes = DensityUtils.getTagIconRes(item.getTag());
        if (iconRes != 0) {
            imgTag.setImageResource(iconRes);
        } else {
            imgTag.setImageBitmap(null);
        }

        final ImageView ivIcon = helper.getView(R.id.div_photo);
        ImageLoader.loadCornerImage(activity, item.getIcon(), ivIcon,
                R.drawable.ic_app_placeholder, 5);

        ProgressButtonColor btnDownload = helper.getView(R.id.btn_download);
        // The entity rides on the button so a click handler can tell which app was tapped.
        btnDownload.setTag(item);
        updateAddButton(btnDownload, isAppAdded(item));

        LinearLayout llTagContainer = helper.getView(R.id.ll_tag_container);
        List<String> list = TagLayoutHelper.Companion.parseTags(item.getTag());
        // The joined tags lead the size line, which reads as the tags, " · ", then the formatted
        // size.
        String tv1 = TagLayoutHelper.Companion.joinTags(list);
        TagLayoutHelper.Companion.addTags(llTagContainer, list, 1);

        // tv_prompt is always hidden in this list.
        helper .setGone(R.id.tv_prompt, false)
               .setText(R.id.tv_title, item.getTitle())
               .setText(R.id.tv_size, tv1
                        + " · " + DensityUtils.formatFileSize(item.getSize()))
               .addOnClickListener(R.id.btn_download);
    }

    /**
     * 设置App
     */
    public void setApps(List<AppEntity> apps) {
        mApps = apps;
    }

    public List<AppEntity> getApps() {
        return mApps;
    }

    public List<SubjectEntity> getSubjects() {
        return mSubjects;
    }

    private void updateAddButton(ProgressButtonColor addButton, boolean isAdd) {
        // The background is the skin colour either way; only text, text colour, state and
        // selection follow isAdd.
        addButton.setmBackgroundColor(AppPreferences.getSkinColorValue());
        if (isAdd) {
            addButton.setCurrentText("已添加");
            addButton.setTextCoverColor(Color.WHITE);
            addButton.setState(0);
            addButton.setSelected(true);
        } else {
            addButton.setCurrentText("添加");
            addButton.setTextCoverColor(AppPreferences.getSkinColorValue());
            addButton.setState(4);
            addButton.setSelected(false);
        }
    }

    private boolean isAppAdded(AppEntity appEntity) {
        // With no app list yet, nothing counts as added; otherwise app ids are compared one by one
        // and the first match returns true.
        if (mApps == null) {
            return false;
        }
        for (AppEntity temp : mApps) {
            if (temp.getAppId() == appEntity.getAppId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 选择专题页
     */
    public void selectSubject(List<SubjectEntity> subjects, int localId) {
        // mSubjects is replaced even when no subject has this localId, in which case mApps keeps
        // its earlier list. The first match wins, and a null subjects list throws here.
        mSubjects = subjects;
        for (SubjectEntity entity : subjects) {
            if (entity.getLocalId() == localId) {
                this.mApps = entity.getLocalSubjectApps();
                break;
            }
        }
    }
}

/*
 * Binds app records to rows of R.layout.item_my_subject_detail, each with an icon, a title, a
 * synopsis, a tag strip and a subtitle built from the tags plus, for non-H5 games, the file size.
 * The download button is relabeled with a delete caption, and the delete icon is shown. Both the
 * icon and the button are registered as child clicks, so BaseQuickAdapter passes taps on them to
 * the adapter's child-click listener. A synopsis list is kept through a setter and getter, but
 * convert never reads it.
 */
package com.norvinor.website.ui.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.data.entity.AppSynopsisypeEntity;
import com.norvinor.website.data.type.GameTypeEnum;
import com.norvinor.website.settings.DensityUtils;
import com.norvinor.website.ui.widget.CustomView.ProgressButtonColor;
import com.norvinor.website.util.ImageLoader;
import com.norvinor.website.util.ui.TagLayoutHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.leto.game.fcm.R;

import java.util.List;
import java.util.Random;

public class MySubjectDetailAdapter extends BaseQuickAdapter<AppEntity, BaseViewHolder> {
    private Context context;
    private final String[] hintTexts;
    /**
     * Held only for callers through setSynopsisList and getSynopsisList; convert does not read it.
     */
    private List<AppSynopsisypeEntity> synopsisList;
    public MySubjectDetailAdapter(Context context, @Nullable List<AppEntity> data) {
        super(R.layout.item_my_subject_detail, data);
        this.context = context;
        hintTexts = context.getResources().getStringArray(R.array.HintTexts);
        String hintText = hintTexts[new Random().nextInt(8)];
    }

    @Override
    protected void convert(BaseViewHolder helper, AppEntity item) {

        ImageView iv_icon = helper.getView(R.id.iv_icon);
        // Loads the icon with the def_pic placeholder and a corner value of 5.
        ImageLoader.loadCornerImage(context, item.getIcon(), iv_icon, R.mipmap.def_pic, 5);

        ProgressButtonColor btn = helper.getView(R.id.btn_download);
        btn.setCurrentText("删除");

        LinearLayout ll_tags = helper.getView(R.id.ll_tags);
        List<String> tagList = TagLayoutHelper.Companion.parseTags(item.getTag());
        // The same parsed list is both joined into the subtitle text and rendered as tag views in
        // ll_tags.
        String tag = TagLayoutHelper.Companion.joinTags(tagList);
        TagLayoutHelper.Companion.addTags(ll_tags, tagList, 1);
        String subtitle = tag;
        // H5 games get only the joined tags; every other game type gets the tags, then " · ", then
        // the formatted size.
        if (GameTypeEnum.Companion.fromCode(item.getGameClassType()) != GameTypeEnum.GAME_TYPE_H5) {
            subtitle = subtitle + " · " + DensityUtils.formatFileSize(item.getSize());
        }

        // setGone with true shows the delete icon on every row.
        helper.setText(R.id.tv_title, item.getTitle())
                .setText(R.id.tv_game_size_and_tag, subtitle)
                .setText(R.id.tv_content, item.getSubjectSynopsis())
                .setGone(R.id.iv_delete, true)
                .addOnClickListener(R.id.iv_delete)
                .addOnClickListener(R.id.btn_download);
    }

    public void setSynopsisList(List<AppSynopsisypeEntity> synopsisList) {
        this.synopsisList = synopsisList;
    }

    public List<AppSynopsisypeEntity> getSynopsisList() {
        return synopsisList;
    }
}

/*
 * Binds emulator game entries to the rows of a favourites list that has an optional selection mode
 * for deleting entries. Selection mode is on whenever a listener has been set. Each row then shows
 * a check box whose state lives on the entity itself; tapping the box or the area around it
 * toggles that state and notifies the listener. Every row also shows the icon, category, file size
 * in the skin color, language, emulator name, rating, an edition tag and a download button bound
 * to the entry. Tapping the content opens the game's detail screen.
 */
package com.norvinor.website.ui.adapter;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvinor.core.widget.EllipsizeTextView;
import com.norvinor.website.data.entity.EmuGameEntity;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.settings.DensityUtils;
import com.norvinor.website.ui.activity.EmuGameDetailActivity;
import com.norvinor.website.ui.widget.CustomView.ProgressButtonColor;
import com.norvinor.website.ui.widget.smooth.SmoothCheckBox;
import com.norvinor.website.util.DownloadButtonHelper;
import com.norvinor.website.util.EmulatorUtil;
import com.norvinor.website.util.ImageLoader;
import com.norvinor.website.util.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.vallavan.lib.minigame.R;

import java.util.List;

public class EmuGameFavAdapter extends BaseQuickAdapter<EmuGameEntity, BaseViewHolder> {

    /**
     * Null means selection mode is off. The listener is read in convert, so a change only takes
     * effect on rows bound after the change or after the list is refreshed.
     */
    private EmuCheckListener listener;

    public interface EmuCheckListener {
        void onCheckChanged();
    }

    /**
     * The activity replaces the context the base adapter would use, so image loading and detail
     * navigation run against this activity.
     */
    public EmuGameFavAdapter(@Nullable List<EmuGameEntity> data, Activity activity) {
        super(R.layout.item_list_emulator, data);
        this.mContext = activity;
    }

    public void setListener(EmuCheckListener listener) {
        this.listener = listener;
    }

    @Override
    protected void convert(BaseViewHolder helper, final EmuGameEntity item) {
        final SmoothCheckBox checkBox = helper.getView(R.id.iv_delete);
        RelativeLayout deleteState = helper.getView(R.id.rl_delete_state);

        if (listener != null) {
            // The check state is taken from the entity rather than the view, so a recycled row
            // shows the state of the item it now holds.
            checkBox.setChecked(item.isChecked());
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The entity's flag is flipped first and then copied to the box, so the entity
                    // remains the source of truth. For example, an unchecked item becomes checked
                    // and the listener is called once.
                    item.setChecked(!item.isChecked());
                    checkBox.setChecked(item.isChecked());
                    if (listener != null) {
                        listener.onCheckChanged();
                    }
                }
            });
            deleteState.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.setChecked(!item.isChecked());
                    checkBox.setChecked(item.isChecked());
                    if (listener != null) {
                        listener.onCheckChanged();
                    }
                }
            });
        } else {
            deleteState.setVisibility(View.GONE);
        }
        //应用图标
        ImageView ivIcon = (ImageView) helper.getView(R.id.iv_icon);
        // The icon has rounded corners with radius 10 and shows the placeholder while loading or
        // when no image is available.
        ImageLoader.loadCornerImage(mContext, item.getIcon(), ivIcon, R.drawable.ic_game_placeholder, 10);

        helper.setText(R.id.tv_describe, item.getCategory())
                .setText(R.id.tv_size, DensityUtils.formatFileSize(item.getFileSize()))
                .setTextColor(R.id.tv_size, AppPreferences.getSkinColorValue());
        LinearLayout layout = helper.getView(R.id.ll_content);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EmuGameDetailActivity.Companion.start(mContext, item.getId());
            }
        });

        String language = item.getLanguage();
        // The language label is shown only for a non-null, non-empty language.
        helper.setGone(R.id.tv_lang, language != null && !language.isEmpty())
                .setText(R.id.iv_language, language);

        // The emulator label is hidden when no name is found for the entry's emulator type.
        EmulatorUtil emu = new EmulatorUtil();
        String emuName = emu.getEmuName(item.getEmuType());
        boolean emuShow = emuName != null && !emuName.isEmpty();
        helper.setGone(R.id.tv_emu, emuShow)
                .setText(R.id.tv_emu_name, emuName);

        String rateName = item.getRateName();
        helper.setText(R.id.tv_rate, rateName)
                .setGone(R.id.iv_rate, rateName != null && !rateName.isEmpty());

        ProgressButtonColor btnDownload = helper.getView(R.id.btn_download);
        // The entity is stored as the button's tag, and the button is then bound to this entry's
        // download state.
        btnDownload.setTag(item);
        DownloadButtonHelper.bindEmuButton(item, btnDownload, mContext);

        EllipsizeTextView tvTitle = helper.getView(R.id.tv_title);
        TextView editionTag = helper.getView(R.id.edition_tag);

        tvTitle.setText(item.getGameName());
        String edition = item.getEdition();
        // The edition tag is visible only for a non-empty edition; its text is set in both cases.
        if (StringUtils.isEmpty(edition)) {
            helper.setGone(R.id.edition_tag, false);
        } else {
            helper.setGone(R.id.edition_tag, true);
        }
        editionTag.setText(edition);
    }

}

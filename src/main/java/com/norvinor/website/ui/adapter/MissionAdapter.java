package com.norvinor.website.ui.adapter;

import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.norvinor.website.data.entity.MissionEntity;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.ui.widget.CustomView.ProgressButtonColor;
import com.norvinor.website.util.ui.activity.BaseActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.leto.game.fcm.R;

import java.util.List;

/**
 * Binds mission rows from R.layout.mission_item; the activity is kept but not read in the shown
 * code.
 */
public class MissionAdapter extends BaseQuickAdapter<MissionEntity, BaseViewHolder> {
    private BaseActivity activity;

    public MissionAdapter(@Nullable List<MissionEntity> data, BaseActivity activity) {
        super(R.layout.mission_item, data);
        this.activity = activity;
    }

    @Override
    protected void convert(BaseViewHolder helper, MissionEntity item) {

        helper.setText(R.id.tv_title, item.getMissionTitle())
                .setText(R.id.tv_info, item.getMissionInfo())
                .setText(R.id.tv_progress, item.getMissionProgress())
                .setTextColor(R.id.tv_progress, AppPreferences.getSkinColorValue())
                .addOnClickListener(R.id.ptv_go);
        // An empty or null gold reward hides the view instead of showing an empty label.
        String gold = item.getMissionGold();
        if (!TextUtils.isEmpty(gold)) {
            helper.setText(R.id.tv_diamond, " 金币" + gold + "个");
            helper.setGone(R.id.tv_diamond, true);
        } else {
            // setGone(id, false) hides the view, because the flag means "visible". The branch above
            // sets it visible again, so a recycled row shows it when a later item has gold.
            helper.setGone(R.id.tv_diamond, false);
        }
        String exp = item.getMissionExp();
        if (!TextUtils.isEmpty(exp)) {
            helper.setText(R.id.tv_hot, " 经验" + exp + "点");
            helper.setGone(R.id.tv_hot, true);
        } else {
            // Same rule as the gold label: a missing experience value hides tv_hot, and a later
            // item with experience shows it again.
            helper.setGone(R.id.tv_hot, false);
        }
        ProgressButtonColor progressButtonColor = helper.getView(R.id.ptv_go);
        int id = item.getMissionCompleted();
        // Values other than 0 to 3 leave the button as the recycled row last set it. Case 3 hides
        // it, and cases 0 to 2 make it visible again.
        switch (id) {
            case 1:
                progressButtonColor.setVisibility(View.VISIBLE);
                progressButtonColor.setEnabled(true);
                progressButtonColor.setmBackgroundColor(AppPreferences.getSkinColorValue());
                progressButtonColor.setCurrentText("领取");
                break;
            case 2:
                progressButtonColor.setVisibility(View.VISIBLE);
                progressButtonColor.setEnabled(false);
                progressButtonColor.setmBackgroundColor(Color.GRAY);
                progressButtonColor.setCurrentText("已完成");
                break;
            case 3:
                progressButtonColor.setVisibility(View.GONE);
                break;
            case 0:
                progressButtonColor.setVisibility(View.VISIBLE);
                progressButtonColor.setEnabled(true);
                progressButtonColor.setmBackgroundColor(AppPreferences.getSkinColorValue());
                progressButtonColor.setCurrentText("去完成");
                break;
        }
    }
}

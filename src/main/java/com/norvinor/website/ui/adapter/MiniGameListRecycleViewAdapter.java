/*
 * Binds mini games to rows showing an icon, a name and tag chips. Tapping either the row or its
 * button hands the game id to the Leto SDK to launch the game. The button is therefore a fixed
 * "开始玩" launcher tinted with the current skin colour, not a download control.
 */
package com.norvinor.website.ui.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvinor.website.data.entity.MiniGameEntity;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.ui.widget.CustomView.ProgressButtonColor;
import com.norvinor.website.util.ImageLoader;
import com.norvinor.website.util.ui.TagLayoutHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.vallavan.lib.leto.Leto;
import com.leto.game.fcm.R;

import java.util.List;

public class MiniGameListRecycleViewAdapter extends BaseQuickAdapter<MiniGameEntity, BaseViewHolder> {

    private Context context;

    public MiniGameListRecycleViewAdapter(Context context, @Nullable List<MiniGameEntity> data) {
        super(R.layout.item_mini_game, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, final MiniGameEntity item) {
        final ImageView imageView = helper.getView(R.id.iv_icon);
        ImageLoader.loadCornerImage(context, item.getIcon(), imageView, R.drawable.ic_defaut, 5);
        final RelativeLayout miniGameLayout = helper.getView(R.id.mini_game_layout);
        miniGameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Leto.getInstance().jumpMiniGameWithAppId(context, item.getGameId());
            }
        });
        final ProgressButtonColor btnDownload = helper.getView(R.id.btn_download);
        btnDownload.setCurrentText("开始玩");
        // Colour, text and enabled state are set on every bind, because recycled holders keep
        // whatever the button was last given.
        btnDownload.setmBackgroundColor(AppPreferences.getSkinColorValue());
        btnDownload.setEnabled(true);
        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Leto.getInstance().jumpMiniGameWithAppId(context, item.getGameId());
            }
        });

        TextView title = helper.getView(R.id.tv_title);
        title.setText(item.getGameName());

        LinearLayout linearLayoutTags = (LinearLayout) helper.getView(R.id.linearLayouttags);
        // Cleared first, since reused rows still hold the previous game's chips.
        linearLayoutTags.removeAllViews();
        TagLayoutHelper.Companion.addTags(linearLayoutTags, item.getTags(), 0);
    }
}

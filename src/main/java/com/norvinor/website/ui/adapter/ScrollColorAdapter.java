/*
 * Binds AppEntity items into fixed-width cards, each a quarter of the screen wide, for a
 * horizontal RecyclerView. Each card takes its background and button colour from two parallel
 * colour arrays, chosen by wrapping the layout position. The card also shows a bordered icon, the
 * title, and either "H5" or the file size. It also shows a download button whose label comes from
 * AppDownloadHelper.
 */
package com.norvinor.website.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norvinor.website.R;
import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.data.type.GameTypeEnum;
import com.norvinor.website.settings.DensityUtils;
import com.norvinor.website.ui.widget.CustomView.ProgressButtonColor;
import com.norvinor.website.ui.widget.CustomView.RoundRelativeLayout;
import com.norvinor.website.util.AppDownloadHelper;
import com.norvinor.website.util.ImageLoader;
import com.norvinor.website.util.screen.ScreenUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class ScrollColorAdapter extends BaseQuickAdapter<AppEntity, BaseViewHolder> {

    /**
     * Both arrays hold strings for Color.parseColor and are indexed with the same value.
     * buttonColors therefore needs at least as many entries as backgroundColors.
     */
    private String[] backgroundColors;
    private String[] buttonColors;
    private Context context;

    /**
     * Computed once at construction, so a later change in screen width is not picked up.
     */
    private int itemWidth;

    public ScrollColorAdapter(Context context, @Nullable List<AppEntity> data) {
        super(R.layout.item_scroll_color, data);
        this.context = context;
        backgroundColors = context.getResources().getStringArray(R.array.layout_color_bg);
        buttonColors = this.context.getResources().getStringArray(R.array.layout_color_button);
        itemWidth = ScreenUtil.getScreenWidth(this.context) / 4;
    }

    /**
     * Subtracts the array length until the index is in range. Example with 5 colours: position 12
     * becomes 7, then 2.
     */
    private int wrapIndex(int index) {
        int wrapIndex = index;
        if (wrapIndex > backgroundColors.length - 1) {
            wrapIndex = wrapIndex - backgroundColors.length;
            wrapIndex = wrapIndex(wrapIndex);
        }

        return wrapIndex;
    }

    @Override
    protected void convert(BaseViewHolder helper, AppEntity item) {
        final int itemIndex = wrapIndex(helper.getLayoutPosition());
        RoundRelativeLayout roundRelativeLayout = helper.getView(R.id.rrl_layout);

        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) roundRelativeLayout.getLayoutParams();
        // This matches every position that wraps to 0 (0, length, 2×length, …), not only the first
        // card.
        if (itemIndex == 0) {
            layoutParams.leftMargin = DensityUtils.dpToPx(context, 15);
        }
        layoutParams.width = itemWidth;
        roundRelativeLayout.setLayoutParams(layoutParams);
        int color = Color.parseColor(backgroundColors[itemIndex]);
        roundRelativeLayout.setColor(color);

        ImageView imageView = helper.getView(R.id.iv_icon);
        RelativeLayout.LayoutParams ivLayoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        // The icon is square at 80% of the card width. For example, a 1080 px screen gives 270 px
        // cards and 216 px icons.
        ivLayoutParams.width = (int) (itemWidth * 0.8);
        ivLayoutParams.height = (int) (itemWidth * 0.8);
        imageView.setLayoutParams(ivLayoutParams);
        // The icon border uses the same colour as the card's button, so each card's accents match.
        ImageLoader.loadCustomBorderedImage(context, item.getIcon(), imageView, R.drawable.ic_app_placeholder,
                15, 3, Color.parseColor(buttonColors[itemIndex]));

        String sizeStr;

        // H5 games have no download size, so the label "H5" is shown instead.
        if (GameTypeEnum.Companion.fromCode(item.getGameClassType()) == GameTypeEnum.GAME_TYPE_H5) {
            sizeStr = "H5";
        } else {
            sizeStr = DensityUtils.formatFileSize(item.getSize());
        }

        helper.setText(R.id.tv_name, item.getTitle())
                .setText(R.id.tv_sub, sizeStr)
                .addOnClickListener(R.id.top_button);
        ProgressButtonColor buttonColor = helper.getView(R.id.top_button);
        buttonColor.setmBackgroundColor(Color.parseColor(buttonColors[itemIndex]));
        buttonColor.setCurrentText(AppDownloadHelper.getDownloadStatusText(context, item));
        // The entity is attached so the child-click handler for top_button can read it from the
        // view.
        buttonColor.setTag(item);
    }
}

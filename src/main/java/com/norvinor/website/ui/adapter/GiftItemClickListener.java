/*
 * Builds and shows the gift detail dialog when a gift row in GiftLoadAdapter is tapped. The
 * listener holds the adapter, gift and game type and passes itself to the dialog's two listeners:
 * GiftDialogButtonListener for the claim button and GiftDialogLayoutListener for the open area.
 * Both read those three fields back from it. Labels and visibility are set once, from the gift as
 * it is when the dialog opens.
 */
package com.norvinor.website.ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvinor.website.data.entity.GiftEntity;
import com.norvinor.website.data.type.GameTypeEnum;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.util.ImageLoader;
import com.norvinor.website.util.StringUtils;
import com.norvinor.website.util.dialog.DeviceUtils3;
import com.leto.game.fcm.R;

class GiftItemClickListener implements View.OnClickListener{

    /**
     * These fields are read directly by GiftDialogButtonListener, GiftDialogLayoutListener and
     * H5TokenCallback, so they are package-visible and fixed at construction.
     */
    final GiftLoadAdapter adapter;
    final GiftEntity gift;
    final GameTypeEnum gameType;

    GiftItemClickListener(GiftLoadAdapter adapter,GiftEntity gift, GameTypeEnum gameType){
        this.adapter = adapter;
        this.gift = gift;
        this.gameType = gameType;
    }

    @Override
    public void onClick(View view) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(adapter.getContext());
        // The dialog is created from an empty builder and shown first. Its window content is
        // replaced with the inflated layout at the end of this method, so the builder is given no
        // title, message or buttons.
        final AlertDialog dialog = builder.create();
        dialog.show();
        // With outside touches cancelling it and the key listener passing on only the back key,
        // the dialog closes by a tap outside, by back, or by a dismiss call from one of its
        // listeners.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // only the back key is passed on; every other key is consumed
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return false;
                } else {
                    return true;
                }
            }
        });
        Window window = dialog.getWindow();
        LayoutInflater inflater = (LayoutInflater)adapter.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view1 = inflater.inflate(R.layout.dialog_gift_detail, null);
        ImageView image_preview = view1.findViewById(R.id.image_preview);
        ImageLoader.loadImageWithRadius(adapter.getContext(),gift.getIcon(),image_preview,5);
        int color = AppPreferences.getSkinColorValue();
        Button btn_receive = view1.findViewById(R.id.btn_receive);
        btn_receive.setOnClickListener(new GiftDialogButtonListener(this,dialog));
        // The label follows the same order of checks as GiftDialogButtonListener: an existing code
        // gives a copy label, then remaining stock gives a claim label, and otherwise an
        // all-claimed label.
        if (gift.getGiftCode() != null && !gift.getGiftCode().equals("")) {
            btn_receive.setText("复制");
        } else {
            if (gift.getSurplus() > 0) {
                btn_receive.setText("领取");
            } else {
                btn_receive.setText("已领完");
            }
        }

        RelativeLayout button_open = view1.findViewById(R.id.button_open);
        TextView textView = view1.findViewById(R.id.tv_title_open);
        button_open.setOnClickListener(new GiftDialogLayoutListener(this,dialog));
        // H5 games get a play label and installed apps get a launch label. For an app that is not
        // installed, the label from the layout resource stays.
        if (gameType == GameTypeEnum.GAME_TYPE_H5) {
            textView.setText("开始玩");
        } else if(DeviceUtils3.getAppVersionCode(adapter.getContext(),gift.getPackageName()) > 0) {
            textView.setText("启动游戏");
        }
        TextView tv_title = view1.findViewById(R.id.tv_title);
        tv_title.setText(gift.getName());
        TextView tv_giftMessage = view1.findViewById(R.id.tv_giftMessage);
        if (gift.getGiftCode() != null && !gift.getGiftCode().equals("")) {
            tv_giftMessage.setText("兑换码:" + gift.getGiftCode());
        } else {
            // An isShare value of 1 shows an unlimited shared-gift text instead of the total and
            // remaining counts.
            if (gift.getIsShare() != 1) {
                tv_giftMessage.setText("总共:" + gift.getTotal() + "个礼包"
                        + " " + "剩余:" + gift.getSurplus() + "个");
            } else {
                tv_giftMessage.setText("通用礼包，无限制");
            }
        }

        LinearLayout linearLayout = view1.findViewById(R.id.ll_guide);
        // The guide section is shown only when the gift has manual text, although its text view is
        // filled either way.
        if (StringUtils.isEmpty(gift.getManuals())){
            linearLayout.setVisibility(View.GONE);
        } else{
            linearLayout.setVisibility(View.VISIBLE);
        }
        TextView tv_guide = view1.findViewById(R.id.tv_guide);
        tv_guide.setTextColor(color);

        TextView tv_content = view1.findViewById(R.id.tv_content);
        tv_content.setText(gift.getContent());
        TextView tv_guide_message = view1.findViewById(R.id.tv_guide_message);
        tv_guide_message.setText(gift.getManuals());
        TextView tv_valide = view1.findViewById(R.id.tv_valide);
        tv_valide.setText(gift.getValidDate());
        window.setContentView(view1);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets views in the replaced content take input-method
        // focus.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }
}

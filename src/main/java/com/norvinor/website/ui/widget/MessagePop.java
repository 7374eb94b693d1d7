/*
 * Popup menu that shows one white text entry per MessageType on a skin-tinted background. Each tap
 * is forwarded to an OnMessageClickListener together with the entry's index. showAtAnchor places
 * the popup directly above or below an anchor view. The popup also carries the entry actions:
 * toastAndDismiss puts text on the clipboard, and reportComment and reportReply build a POST
 * request, collect a reason in a dialog and send it with a ReportCallback. The types list is fixed
 * at construction, and initViews builds every entry from it once.
 */
package com.norvinor.website.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvinor.website.R;
import com.norvinor.website.http.RequestFactory;
import com.norvinor.website.data.entity.BaseJsonEntity;
import com.norvinor.website.data.entity.CommentEntity;
import com.norvinor.website.data.entity.ReplyEntity;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.util.screen.ScreenUtil;
import com.norvinor.website.util.dialog.UiHelper;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.List;

public class MessagePop extends PopupWindow {
    Context context;
    private List<MessageType> types;
    private View popupView;
    private OnMessageClickListener listener;

    /**
     * Uses the default type list; isInGame drops the report entry.
     */
    public MessagePop(Context context,boolean isInGame) {
        this(context, null,isInGame);
    }

    /**
     * isInGame is irrelevant here because the default list is built only when types is null.
     */
    public MessagePop(Context context, List<MessageType> types) {
        this(context, types,false);
    }

    private MessagePop(Context context, List<MessageType> types,boolean isInGame) {
        super(context);
        this.context = context;
        // The default order is report then copy, so the listener gets index 0 for report and 1 for
        // copy, or 0 for copy alone when in game.
        if (types == null) {
            types = new ArrayList<>();
            if (!isInGame) {
                types.add(MessageType.TYPE_REPORT);
            }
            types.add(MessageType.TYPE_COPY);
        }
        this.types = types;
        initViews();
    }

    private void initViews() {
        popupView = View.inflate(context, R.layout.popup_message, null);
        LinearLayout linearLayout = popupView.findViewById(R.id.popup_layout);
        Drawable drawable = linearLayout.getBackground();
        // SRC_ATOP keeps the background drawable's shape and alpha while painting it in the skin
        // color.
        drawable.setColorFilter(AppPreferences.getSkinColorValue(), PorterDuff.Mode.SRC_ATOP);

        setContentView(popupView);
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        //设置PopupWindow可获得焦点
        setFocusable(true);
        // Focusable and outside-touchable together let taps outside the popup, or the back key,
        // close it.
        setOutsideTouchable(true);
        //刷新状态
        update();
        // A fully transparent background gives the window a background drawable without hiding the
        // tinted layout; outside-touch dismissal depends on one being set.
        setBackgroundDrawable(new ColorDrawable(0));
        if (types.size() > 0) {
            // The text size is read in pixels and applied with COMPLEX_UNIT_PX, so it is not
            // scaled a second time.
            int size = context.getResources().getDimensionPixelSize(R.dimen.font_size_content);
            int padding = context.getResources().getDimensionPixelOffset(R.dimen.default_padding);
            for (MessageType type : types) {
                TextView textView = new TextView(context);
                textView.setText(type.getValue());
                textView.setTextColor(Color.WHITE);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                textView.setPadding(padding, 0, padding, 0);
                linearLayout.addView(textView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

                // The listener is read at click time, so one set after construction still receives
                // taps. which is the first index of this type in types.
                textView.setOnClickListener((v) -> {
                    if (listener != null) {
                        listener.onMessageClick(MessagePop.this, types.indexOf(type), type);
                    }
                });
            }
        }
    }

    /**
     * Only the computed y is used; x is passed as 0.
     */
    public void showAtAnchor(View anchor, boolean showAbove) {
        int[] location = computePosition(anchor, popupView, showAbove);
        showAtLocation(anchor, Gravity.TOP, 0, location[1]);
    }

    /**
     * 计算popWindow显示位置
     *
     * @param anchor      相对位置的anchor
     * @param contentView popWindow的contentView
     * @param showAbove   是否显示在anchor上方
     * @return popWindow显示的左上角位置坐标
     */
    private int[] computePosition(View anchor, View contentView, boolean showAbove) {
        int[] resultInts = new int[2];
        final int[] xy = new int[2];
        anchor.getLocationOnScreen(xy);
        final int y = xy[1];
        final int anchorHeight = anchor.getHeight();
        ScreenUtil.getStatusBarHeight(anchor.getContext());
        final int popupScreenWidth = ScreenUtil.getScreenWidth(anchor.getContext());
        // Measuring with UNSPECIFIED gives the content's natural size before the popup is shown.
        // Example: anchor at y 400 with height 60 and a popup of height 100 gives 300 above and
        // 460 below.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popupHeight = contentView.getMeasuredHeight();
        int popupWidth = contentView.getMeasuredWidth();
        if (showAbove) {
            // x would right-align the popup to the screen width.
            resultInts[0] = popupScreenWidth - popupWidth;
            resultInts[1] = y - popupHeight;
        } else {
            resultInts[0] = popupScreenWidth - popupWidth;
            resultInts[1] = y + anchorHeight;
        }
        return resultInts;
    }

    /**
     * Copies the text through UiHelper.copyToClipboard, then closes the popup.
     */
    public void toastAndDismiss(String toastText) {
        UiHelper.copyToClipboard(context, toastText);
        dismiss();
    }

    public void reportComment(@NonNull CommentEntity entity) {
        // Comments with status 25 or 110 end here with a toast and a dismissal; no request or
        // dialog is made.
        if (entity.getStatus() == 25) {
            UiHelper.showToast(context, "该评论正在审核中");
            dismiss();
            return;
        } else if (entity.getStatus() == 110) {
            UiHelper.showToast(context, "已举报!");
            dismiss();
            return;
        }

        // The request carries the action, the comment id and the user id. The reason is added only
        // when the dialog is confirmed.
        PostRequest request = (PostRequest) RequestFactory.postRequest("https://service.portal.example/v99/Method/Post.aspx", context);
        request.params("Act", "ReportComment");
        request.params("CommentId", entity.getCommentId());
        request.params("UserId", AppPreferences.getUserIdentifier());
        showReportDialog(request);
    }

    /**
     * Same flow for replies, without a status check.
     */
    public void reportReply(@NonNull ReplyEntity entity) {
        PostRequest request = (PostRequest) RequestFactory.postRequest("https://service.portal.example/v99/Method/Post.aspx", context);
        request.params("Act", "ReportReply");
        request.params("ReplyId", entity.getReplyId());
        request.params("UserId", AppPreferences.getUserIdentifier());
        showReportDialog(request);
    }

    /**
     * The request is sent only from the confirm button; cancelling closes the dialog without
     * sending it.
     */
    private void showReportDialog(PostRequest<BaseJsonEntity> request) {
        LayoutInflater inflater = (LayoutInflater) context
                .getApplicationContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.layout_edittext_dialog, null);
        final TextView editText = v.findViewById(R.id.dialog_edit_text);
        editText.setMaxLines(5);
        editText.clearFocus();
        editText.setHint("请填写举报内容");
        ImageView icon = v.findViewById(R.id.dialog_input_icon);
        icon.setVisibility(View.GONE);
        Button positiveBtn = v.findViewById(R.id.bt_input_ok);
        Button negativeBtn = v.findViewById(R.id.bt_input_cancel);
        TextView title = v.findViewById(R.id.dialog_input_title);
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        title.setText("举报理由");
        positiveBtn.setOnClickListener((p) -> {
            request.params("Explain", editText.getText().toString());
            ReportCallback callback = new ReportCallback(MessagePop.this, context, BaseJsonEntity.class);
            ((PostRequest) request).execute(callback);
            dialog.cancel();
        });
        negativeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View dialog1) {
                dialog.cancel();
            }
        });
        // The window exists once the dialog is shown. setContentView then swaps the default alert
        // layout for the inflated view, and clearing FLAG_ALT_FOCUSABLE_IM lets the keyboard open
        // for the edit field.
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            window.setContentView(v);
        }
    }

    public void setOnMessageClickListener(OnMessageClickListener listener) {
        this.listener = listener;
    }

    /**
     * TYPE_DELETE and TYPE_DELETE_OWN share one label.
     */
    public enum MessageType {
        TYPE_REPORT("举报"), TYPE_COPY("复制"), TYPE_FORBIDDEN("封禁"), TYPE_DELETE("删除"), TYPE_DELETE_OWN("删除");
        private String value;


        MessageType(String value) {
            this.value = value;
        }

        /**
         * Linear search by label that returns the first match in declaration order, so the shared
         * delete label always maps to TYPE_DELETE. Returns null when no label matches.
         */
        public static MessageType getTypeByValue(String value) {
            for (MessageType type : MessagePop.MessageType.values()) {
                if (type.getValue().equals(value)) {
                    return type;
                }
            }
            return null;
        }

        public String getValue() {
            return value;
        }

        /**
         * Enum constants are single shared instances, so a new label applies to every popup built
         * afterwards.
         */
        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * which is the index of the tapped entry in the popup's types list.
     */
    public interface OnMessageClickListener {
        void onMessageClick(MessagePop pop, int which, MessageType type);
    }
}

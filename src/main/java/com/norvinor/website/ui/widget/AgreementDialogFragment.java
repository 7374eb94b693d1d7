/*
 * Shows a consent dialog that cannot be dismissed, with agreement text, two tappable links and
 * agree/refuse buttons. onCreateDialog inflates the layout, stores its five views in fields and
 * calls initContent to fill in the text, link spans and button handlers; onStart later sizes and
 * dims the window. Callers supply the agree and refuse behaviour through the two setters. The
 * buttons read those fields only when clicked, so a setter may be called any time before a click,
 * and a button with no listener does nothing. Neither button closes the dialog itself.
 */
package com.norvinor.website.ui.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.CardView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.ui.activity.AgreementActivity;
import com.leto.game.fcm.R;

public class AgreementDialogFragment extends AppCompatDialogFragment {

    private CardView cardView;
    private TextView titleView;
    private TextView contentView;
    private TextView refuseButton;
    private TextView agreeButton;

    private DialogInterface.OnClickListener refuseListener;
    private DialogInterface.OnClickListener agreeListener;

    /**
     * Must run only after onCreateDialog has bound the view fields, since it dereferences each of
     * them.
     */
    private void initContent() {

        cardView.setRadius(getResources().getDimensionPixelOffset(R.dimen.icon_size_small));

        titleView.setText("用户协议与隐私政策");

        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();

        stringBuilder.append("请你务必审慎阅读、充分理解\"用户协议\"和“隐私政策\"各条款，")
                .append("\n你可阅读");
        // Each span's bounds are the builder length taken just before and just after the link text
        // is appended, so the span covers exactly those characters; EXCLUSIVE_EXCLUSIVE stops
        // later appends from extending it.
        int indexStart = stringBuilder.length();
        stringBuilder.append("《用户协议》");
        int indexEnd = stringBuilder.length();
        // false opens the user agreement, true the privacy policy
        stringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // getActivity is null while the fragment is detached, and the tap is then ignored
                // rather than starting an activity with no context.
                if (getActivity() == null) {
                    return;
                }
                AgreementActivity.Companion.start(getActivity(), false);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // The link colour is read from the current skin setting each time the span is
                // drawn, and the default underline is removed.
                ds.setColor(AppPreferences.getSkinColorValue());
                ds.setUnderlineText(false);
            }
        }, indexStart, indexEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.append("和");
        indexStart = stringBuilder.length();
        stringBuilder.append("《隐私政策》");
        indexEnd = stringBuilder.length();
        stringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (getActivity() == null) {
                    return;
                }
                AgreementActivity.Companion.start(getActivity(), true);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(AppPreferences.getSkinColorValue());
                ds.setUnderlineText(false);
            }
        }, indexStart, indexEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.append("了解详细信息。");
        stringBuilder.append("如你同意，请点击\"同意\"开始接受我们的服务。")
                .append("包括但不限于:为了向你提供平台服务，")
                .append("我们需要收集你的设备信息、操作日志等个人信息。");

        contentView.setText(stringBuilder);
        // Without LinkMovementMethod the spans would still be drawn, but touches on them would
        // never reach their onClick methods.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        setupAgreeButton();
        setupRefuseButton();
    }

    public static AgreementDialogFragment newInstance() {
        return new AgreementDialogFragment();
    }

    private void setupRefuseButton() {
        refuseButton.setVisibility(View.VISIBLE);
        refuseButton.setText("暂不使用");
        refuseButton.setOnClickListener(view -> {
            if (refuseListener != null) {
                // Both buttons pass the current dialog and a which value of 0, so callers tell
                // them apart only by which listener fired.
                refuseListener.onClick(getDialog(), 0);
            }
        });
    }

    private void setupAgreeButton() {
        agreeButton.setVisibility(View.VISIBLE);
        agreeButton.setText("同意");
        agreeButton.setTextColor(AppPreferences.getSkinColorValue());
        agreeButton.setOnClickListener(view -> {
            if (agreeListener != null) {
                agreeListener.onClick(getDialog(), 0);
            }
        });
    }

    public void setRefuseListener(DialogInterface.OnClickListener refuseListener) {
        this.refuseListener = refuseListener;
    }

    public void setAgreeListener(DialogInterface.OnClickListener agreeListener) {
        this.agreeListener = agreeListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            // With no activity, the custom layout cannot be inflated, so the default dialog is
            // returned; initContent then never runs and the view fields stay null.
            return super.onCreateDialog(savedInstanceState);
        }

        View contentView = LayoutInflater.from(activity).inflate(R.layout.fragment_agreement_dialog, null, false);
        AppCompatDialog dialog = new AppCompatDialog(activity, R.style.TransparentDialog);
        cardView = contentView.findViewById(R.id.cardViewAnnouncement);
        titleView = contentView.findViewById(R.id.titleView);
        this.contentView = contentView.findViewById(R.id.messageTextView);
        agreeButton = contentView.findViewById(R.id.sureButton);
        refuseButton = contentView.findViewById(R.id.cancelButton);

        initContent();

        dialog.setContentView(contentView);
        // Together with the outside-touch setting and the key listener below, this leaves the two
        // listeners as the only way to end the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // consume all key events so the dialog cannot be dismissed with back
        dialog.setOnKeyListener((dialog1, keyCode, event) -> true);
        return dialog;
    }

    @Override
    public void onStart() {
        // super.onStart comes first so the dialog and its window exist; if either is null, the
        // method returns without changing anything.
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow == null) {
            return;
        }
        final WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // A dim of 0.5 darkens the screen behind the dialog halfway, and alpha 1.0 keeps the
        // dialog fully opaque.
        lp.dimAmount = 0.5f;
        //透明视图
        lp.alpha = 1.0f;
        //宽
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        //高
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The modified attributes only take effect once they are written back here.
        dialogWindow.setAttributes(lp);
    }
}

/*
 * Lets the user enter a title and a web address in a dialog and inserts the title into the editor
 * as a ReferenceSpan on its own line. Submit normalizes and checks the address before calling
 * insertLink, and the dialog stays open when the check fails. insertLink can also be called
 * directly. It replaces the selection, or appends at the end when forced, then passes the range
 * from the insert start to the end of the text to the inherited afterInsert.
 */
package com.chinalwb.are.insert;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvinor.core.graphics2.ToastUtils;
import com.chinalwb.are.AREditText;
import com.chinalwb.are.R;
import com.chinalwb.are.styles.SpanInsertHandler;
import com.chinalwb.are.styles.StyleUtils;
import com.chinalwb.are.model.LinkItem;
import com.chinalwb.are.span.ReferenceSpan;
import com.chinalwb.are.support.CommonUtils;

public class LinkButton extends SpanInsertHandler {

    private AREditText editText;
    @Nullable
    private ImageView imageView;

    public LinkButton(AREditText editText) {
        this(editText, null);
    }

    public LinkButton(AREditText editText, @Nullable ImageView imageView) {
        super(editText.getContext());
        this.editText = editText;
        this.imageView = imageView;
        // With no image view no dialog can be opened from here; inserts then come only through
        // insertLink.
        bindClickListener(imageView);
    }

    @Override
    public void setChecked(boolean checked) {
    }

    @Override
    @Nullable
    public ImageView getImageView() {
        return imageView;
    }

    public void bindClickListener(ImageView imageView) {
        if (imageView != null) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLinkDialog();
                }
            });
        }
    }

    private void showLinkDialog() {
        View view = View.inflate(getContext(), R.layout.dialog_link, null);
        AlertDialog mDialog = new AlertDialog.Builder(getContext())
                .setView(view)
                .show();
        final EditText mEditTextName = view.findViewById(R.id.et_title);
        final EditText mEditTextLink = view.findViewById(R.id.et_link);
        TextView mTextViewCancel = view.findViewById(R.id.tv_cancel);
        mTextViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        TextView mTextViewSubmit = view.findViewById(R.id.tv_submit);
        mTextViewSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title is taken untrimmed, so a title of only spaces is kept as is, while the
                // address is trimmed.
                String name = mEditTextName.getText().toString();
                String link = mEditTextLink.getText().toString().trim();
                if (!link.isEmpty() && !link.startsWith("http")) {
                    link = "http://" + link;
                }
                if (!CommonUtils.isUrl(link)) {
                    ToastUtils.Companion.showToast(getContext(), "请填写正确的链接地址");
                    return;
                }
                // An empty title falls back to the address, so the inserted text is the full link.
                if (TextUtils.isEmpty(name)) {
                    name = link;
                }
                insertLink(new LinkItem(name, link));
                mDialog.dismiss();
            }
        });
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Clearing FLAG_ALT_FOCUSABLE_IM keeps the window from being set apart from the input
            // method, so the soft keyboard can serve the two input fields.
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // The dialog width is 80% of the first value from CommonUtils.getScreenSize; for
            // example, 1080 gives 864 after the cast.
            layoutParams.width = (int) (CommonUtils.getScreenSize(window.getContext())[0] * 0.8f);
            window.setAttributes(layoutParams);
        }
    }

    public void insertLink(LinkItem linkItem) {
        this.insertLink(linkItem, false);
    }

    public void insertLink(LinkItem linkItem, boolean forceInsertAtLast) {
        BoldButton boldButton = editText.getBoldStyle();
        if (boldButton != null) {
            StyleUtils.setChecked(boldButton, false);
        }
        if (editText == null) {
            return;
        }
        ReferenceSpan areLinkSpan = new ReferenceSpan(linkItem);
        int start;
        int end;
        if (forceInsertAtLast) {
            start = editText.length();
            end = editText.length();
        } else {
            start = editText.getSelectionStart();
            end = editText.getSelectionEnd();
        }
        Editable originalEditable = editText.getEditableText();
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.clearSpans();
        int what = 0;
        // Example: inserting at the cursor in "ab|cd" adds "\n" before and after the title, sets
        // what to 1 and gives "ab\n<title>\ncd". At the very start or end of the text, the side
        // next to the edge gets no newline.
        if (start > 0) {
            char charAtCursor = originalEditable.charAt(start - 1);
            if (charAtCursor != '\n') {// 如果当前位置没有换行符，则添加一个；如果有，则什么也不做。
                // Insert a \n
                ssb.append('\n');
                what = 1;
            }
        }
        ssb.append(linkItem.getTitle());
        if (editText.getText() != null && end < editText.getText().length()) {
            char charAtCursor = originalEditable.charAt(end);
            if (charAtCursor != '\n') {// 如果当前位置没有换行符，则添加一个；如果有，则什么也不做。
                // Insert a \n
                ssb.append('\n');
            }
        }
        // The span covers the title only, not the added newlines.
        ssb.setSpan(areLinkSpan, what, what + linkItem.getTitle().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        originalEditable.replace(start, end, ssb);
        afterInsert(originalEditable, start, originalEditable.length());
    }

    @Override
    public void onTextChanged(Editable editable, int start, int end) {
    }
}

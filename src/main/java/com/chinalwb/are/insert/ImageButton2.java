/*
 * Opens the Matisse picker for up to nine images and inserts chosen images into the editor one at
 * a time, each as an AreImageSpan on its own line. insertImages copies the given sources into
 * pendingImages and loads the first. Each finished insert removes that source and starts the next,
 * so loads run strictly one after another. Once the queue is empty, an enclosing NestedScrollView
 * is scrolled to the bottom of the editor.
 */
package com.chinalwb.are.insert;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v4.widget.NestedScrollView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chinalwb.are.AREditText;
import com.chinalwb.are.R;
import com.chinalwb.are.styles.InsertButton;
import com.chinalwb.are.styles.StyleUtils;
import com.chinalwb.are.glidesupport.GlideRequests;
import com.chinalwb.are.glidesupport.GlideRequestsFactory;
import com.chinalwb.are.span.AreImageSpan;
import com.chinalwb.are.support.CommonUtils;
import com.chinalwb.are.support.GlideImageLoader;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.SelectionCreator;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片插入控件。
 */
public class ImageButton2 implements InsertButton {

    /**
     * Public and not final; it is the request code passed to forResult. Whatever handles the
     * picker result must compare against this same value.
     */
    public static int REQUEST_CODE = 2001;

    private AREditText editText;

    private ImageView imageView;

    private int imageMaxWidth = 100;

    private Context context;

    private GlideRequests glideRequests;

    /**
     * Sources still to insert; the head is the one currently loading. A new insertImages call
     * replaces the whole queue.
     */
    private List<?> pendingImages;

    public ImageButton2(AREditText editText, ImageView imageView) {
        this.editText = editText;
        this.imageView = imageView;
        this.context = imageView.getContext();
        this.glideRequests = GlideRequestsFactory.create(context);
        // The maximum width handed to CommonUtils.scaleBitmap for URL images. The default of 100
        // is overwritten here with the dpToPx result for 100.
        imageMaxWidth = CommonUtils.dpToPx(context, 100);
        bindClickListener(this.imageView);
    }

    @Override
    public boolean isChecked() {
        return false;
    }

    @Override
    public void setChecked(boolean checked) {

    }

    @Override
    public ImageView getImageView() {
        return imageView;
    }


    @Override
    public void onTextChanged(Editable editable, int start, int end) {

    }

    public void bindClickListener(ImageView imageView) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPicker();
            }
        });
    }

    private void openPicker() {
        // The image view's context must be an Activity, or this cast throws ClassCastException
        // before the picker opens.
        SelectionCreator selectionCreator = Matisse.from((Activity) context)
                .choose(MimeType.ofImage());//只选择图片
        selectionCreator.theme(R.style.Matisse_Zhihu);
        selectionCreator.showSingleMediaType(true);
        selectionCreator.countable(true);
        selectionCreator.capture(false);
        selectionCreator.maxSelectable(9);//最多可选择的数量
        selectionCreator.imageEngine(new GlideImageLoader());
        selectionCreator.forResult(REQUEST_CODE);//请求码
    }


    public void insertImages(List<?> files, AreImageSpan.ImageType type) {
        // files must be non-empty, since get(0) on an empty list throws. The copy means later
        // changes to the caller's list do not affect the queue.
        pendingImages = new ArrayList<>(files);
        loadImage(files.get(0), type);
    }

    private void removeAndLoadNext(Object o, AreImageSpan.ImageType type) {
        if (pendingImages == null) return;
        // remove(Object) drops the first equal entry, so a duplicate source stays queued and is
        // loaded again on a later pass.
        pendingImages.remove(o);
        if (pendingImages.isEmpty()) {
            // load end
            editText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewParent parent = editText.getParent();
                    if (parent instanceof NestedScrollView) {
                        NestedScrollView scrollView = (NestedScrollView) parent;
                        scrollView.scrollTo(0, editText.getHeight());
                    }
                }
            }, 300);
        } else {
            loadImage(pendingImages.get(0), type);
        }
    }

    public void loadImage(Object source, AreImageSpan.ImageType type) {//根据是网址还是本地图来决定如何加载
        // URL sources must be Strings and RES sources Integers, or the casts throw. Any other type
        // inserts nothing and never advances the queue.
        if (type == AreImageSpan.ImageType.URL) {
            SimpleTarget target = new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                    // Runs when Glide delivers the bitmap, so the insert uses whatever selection
                    // the editor has at that moment, not the one at request time.
                    Bitmap bitmap1 = CommonUtils.scaleBitmap(resource, imageMaxWidth);
                    AreImageSpan imageSpan = new AreImageSpan(context, bitmap1, (String) source);//规格重新设置一下，省得导致展示图片的时候太大
                    insertSpan(imageSpan);
                    // Only this success callback advances the queue for URL images; no failure
                    // callback is overridden here.
                    removeAndLoadNext(source, type);
                }
            };
            // Full URLs and local files load as they are; other strings are turned into a
            // GlideUrl by CommonUtils.
            if (CommonUtils.isUrl((String) source) || CommonUtils.isLocalPath((String) source)) {
                glideRequests.asBitmap().load((String) source).centerCrop().into(target);
            } else {
                glideRequests.asBitmap().load(CommonUtils.buildGlideUrl(editText.getContext(), (String) source)).centerCrop().into(target);
            }
        } else if (type == AreImageSpan.ImageType.RES) {
            // Resource images are inserted at once, so a list of resource ids is worked through by
            // loadImage and removeAndLoadNext calling each other within one call.
            AreImageSpan streamSpan = new AreImageSpan(context, (int) source);
            insertSpan(streamSpan);
            removeAndLoadNext(source, type);
        }
    }

    /**
     * Exceptions are printed and swallowed, so the caller still moves on to the next image after a
     * failed insert.
     */
    private void insertSpan(ImageSpan imageSpan) {
        try {
            BoldButton boldButton = editText.getBoldStyle();
            if (boldButton != null) {
                StyleUtils.setChecked(boldButton, false);
            }
            Editable originalEditable = editText.getEditableText();
            int start;
            int end;
            start = editText.getSelectionStart();
            end = editText.getSelectionEnd();
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            int what = 0;
            // Same padding rule as the text inserts. With "ab|cd", both a leading and a trailing
            // newline are added and what becomes 1, so the image lands alone on the middle line.
            if (start > 0) {
                char charAtCursor = originalEditable.charAt(start - 1);
                if (charAtCursor != '\n') {// 如果当前位置没有换行符，则添加一个；如果有，则什么也不做。
                    // Insert a \n
                    ssb.append('\n');
                    what = 1;
                }
            }
            // A single zero-width space is the character the image span draws over, so the span
            // range is exactly [what, what+1).
            ssb.append("\u200b");
            if (editText.getText() != null && end < editText.getText().length()) {
                char charAtCursor = originalEditable.charAt(end);
                if (charAtCursor != '\n') {// 如果当前位置没有换行符，则添加一个；如果有，则什么也不做。
                    // Insert a \n
                    ssb.append('\n');
                }
            }
            ssb.setSpan(imageSpan, what, what + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            originalEditable.replace(start, end, ssb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

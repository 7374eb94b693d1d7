/*
 * Stand-in for Matisse's SelectionCreator (com.zhihu.matisse, not on Maven Central): the picker's
 * settings; forResult opens the system's document/image picker for the chosen media types
 * (several items when maxSelectable > 1); Matisse.obtainPathResult reads its answer.
 */
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.StyleRes;
import android.support.v4.app.Fragment;

import com.zhihu.matisse.engine.ImageEngine;

import java.util.Set;

public final class SelectionCreator {
    private final Matisse mMatisse;
    private final Set<MimeType> mMimeTypes;
    private int mThemeId;
    private boolean mShowSingleMediaType;
    private boolean mCountable;
    private boolean mCapture;
    private int mMaxSelectable = 1;
    private ImageEngine mImageEngine;

    SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes) {
        mMatisse = matisse;
        mMimeTypes = mimeTypes;
    }

    /**
     * This value, like showSingleMediaType, countable, capture and imageEngine, is only stored.
     * forResult opens the system picker, which uses none of them, whereas Matisse opens its own
     * picker and applies them there.
     */
    public SelectionCreator theme(@StyleRes int themeId) {
        mThemeId = themeId;
        return this;
    }

    public SelectionCreator showSingleMediaType(boolean showSingleMediaType) {
        mShowSingleMediaType = showSingleMediaType;
        return this;
    }

    public SelectionCreator countable(boolean countable) {
        mCountable = countable;
        return this;
    }

    public SelectionCreator capture(boolean enable) {
        mCapture = enable;
        return this;
    }

    public SelectionCreator maxSelectable(int maxSelectable) {
        if (maxSelectable < 1) throw new IllegalArgumentException("maxSelectable must be greater than or equal to one");
        mMaxSelectable = maxSelectable;
        return this;
    }

    public SelectionCreator imageEngine(ImageEngine imageEngine) {
        mImageEngine = imageEngine;
        return this;
    }

    /** Opens the picker; the answer comes to onActivityResult with this request code. */
    public void forResult(int requestCode) {
        Activity activity = mMatisse.getActivity();
        if (activity == null) return;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mimeFilter());
        if (mMaxSelectable > 1) intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        Matisse.sMaxSelectable = mMaxSelectable;
        Fragment fragment = mMatisse.getFragment();
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    private String mimeFilter() {
        boolean images = true;
        boolean videos = true;
        for (MimeType type : mMimeTypes) {
            if (type.toString().startsWith("image/")) videos = false;
            else images = false;
        }
        if (images) return "image/*";
        if (videos) return "video/*";
        return "*/*";
    }
}

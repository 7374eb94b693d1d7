/*
 * Abstract data-binding base for a session user row. It holds an avatar image view, a nickname
 * text view and the view model that a subclass binds into them, and the constructor stores the two
 * views in the order given.
 */
package com.norvinor.website.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvinor.website.ui.viewmodel.SessionUserInfoViewModel;

public abstract class SessionUserInfoBinding extends ViewDataBinding {

    @NonNull
    public final ImageView mAvatarImage;

    @NonNull
    public final TextView mNickNameText;

    protected SessionUserInfoViewModel mViewModel;

    protected SessionUserInfoBinding(android.databinding.DataBindingComponent _bindingComponent, View _root, int _localFieldCount, ImageView mAvatarImage, TextView mNickNameText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.mAvatarImage = mAvatarImage;
        this.mNickNameText = mNickNameText;
    }
}

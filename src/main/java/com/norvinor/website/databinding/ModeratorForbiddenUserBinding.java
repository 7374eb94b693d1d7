/*
 * Abstract data-binding base for a row that shows a forbidden user. It keeps the avatar image,
 * nickname text, action text and action button views, plus the view model that a subclass binds
 * into them.
 */
package com.norvinor.website.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvinor.website.ui.viewmodel.ModeratorForbiddenUserViewModel;

public abstract class ModeratorForbiddenUserBinding extends ViewDataBinding {

    @NonNull
    public final ImageView mAvatarImage;

    @NonNull
    public final TextView mActionButton;

    @NonNull
    public final TextView mActionText;

    @NonNull
    public final TextView mNickNameText;

    protected ModeratorForbiddenUserViewModel mViewModel;

    /**
     * Takes the views in the order avatar, action text, nickname, action button, which differs
     * from the field order. The subclass passes them by binding-array index, so swapping two
     * same-typed arguments still compiles but binds the wrong views.
     */
    protected ModeratorForbiddenUserBinding(android.databinding.DataBindingComponent _bindingComponent, View _root, int _localFieldCount, ImageView mAvatarImage, TextView mActionText,
        TextView mNickNameText, TextView mActionButton) {
        super(_bindingComponent, _root, _localFieldCount);
        this.mAvatarImage = mAvatarImage;
        this.mActionText = mActionText;
        this.mNickNameText = mNickNameText;
        this.mActionButton = mActionButton;
    }
}

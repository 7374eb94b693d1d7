/*
 * Declares the views that a user-info rank row exposes, an avatar ImageView plus rank and name
 * TextViews, and the UserRankUserInfoViewModel slot; a concrete subclass passes the located views
 * through the constructor and fills viewModel when it is bound.
 */
package com.norvinor.website.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvinor.website.ui.viewmodel.UserRankUserInfoViewModel;

public abstract class UserRankUserInfoBinding extends ViewDataBinding {

    @NonNull
    public final ImageView avatarView;
    @NonNull
    public final TextView rankView;
    @NonNull
    public final TextView nameView;
    protected UserRankUserInfoViewModel viewModel;

    protected UserRankUserInfoBinding(android.databinding.DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , ImageView avatarView
        , TextView rankView
        , TextView nameView
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.avatarView = avatarView;
        this.rankView = rankView;
        this.nameView = nameView;
    }
}

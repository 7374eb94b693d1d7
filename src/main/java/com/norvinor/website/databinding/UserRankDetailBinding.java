/*
 * Abstract data-binding base for the user rank detail screen. It stores each view the layout
 * exposes (text views, image views, two recycler views, two spaces and an info layout) plus the
 * view model. It declares setViewModel so callers can set the model through this type. The
 * implementation decides what each view shows; for example, mRankBackground is a text view that
 * receives the view model's notice text.
 */
package com.norvinor.website.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import com.norvinor.website.ui.viewmodel.UserRankDetailViewModel;

public abstract class UserRankDetailBinding extends ViewDataBinding {

    @NonNull
    public final ImageView mAvatarImage;

    @NonNull
    public final TextView mExpText;

    @NonNull
    public final TextView mFansText;

    @NonNull
    public final TextView mFollowButton;

    @NonNull
    public final ImageView mFollowIcon;

    @NonNull
    public final TextView mGoldText;

    @NonNull
    public final ConstraintLayout mInfoLayout;

    @NonNull
    public final TextView mLevelText;

    @NonNull
    public final TextView mRankBackground;

    @NonNull
    public final ImageView mRankBackgroundImage;

    @NonNull
    public final ImageView mRankBackgroundView;

    @NonNull
    public final ImageView mRankIcon;

    @NonNull
    public final ImageView mRankIconView;

    @NonNull
    public final TextView mRankExplain;

    @NonNull
    public final TextView mRankNameText;

    @NonNull
    public final TextView mRankValue;

    @NonNull
    public final RecyclerView mRecyclerView;

    @NonNull
    public final TextView mTitleText;

    @NonNull
    public final RecyclerView mPostList;

    @NonNull
    public final Space mSpaceBottom;

    @NonNull
    public final Space mSpaceTop;

    /**
     * Assigned only through setViewModel in the implementation, which reads it on each binding
     * pass.
     */
    protected UserRankDetailViewModel mViewModel;

    /**
     * The parameter order follows no field order, and the subclass fills it from binding-array
     * indices. Same-typed arguments, such as the many TextView and ImageView ones, can therefore
     * be swapped without a compile error and would then show the wrong data.
     */
    protected UserRankDetailBinding(android.databinding.DataBindingComponent _bindingComponent, View _root, int _localFieldCount, TextView mRankBackground, ImageView mRankBackgroundView, ImageView mRankIconView,
        ImageView mRankBackgroundImage, TextView mLevelText, ImageView mRankIcon, RecyclerView mPostList, ImageView mFollowIcon, TextView mRankValue, TextView mRankExplain,
        TextView mRankNameText, Space mSpaceTop, Space mSpaceBottom, TextView mExpText, TextView mGoldText, ImageView mAvatarImage, TextView mFansText, TextView mFollowButton,
        ConstraintLayout mInfoLayout, RecyclerView mRecyclerView, TextView mTitleText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.mRankBackground = mRankBackground;
        this.mRankBackgroundView = mRankBackgroundView;
        this.mRankIconView = mRankIconView;
        this.mRankBackgroundImage = mRankBackgroundImage;
        this.mLevelText = mLevelText;
        this.mRankIcon = mRankIcon;
        this.mPostList = mPostList;
        this.mFollowIcon = mFollowIcon;
        this.mRankValue = mRankValue;
        this.mRankExplain = mRankExplain;
        this.mRankNameText = mRankNameText;
        this.mSpaceTop = mSpaceTop;
        this.mSpaceBottom = mSpaceBottom;
        this.mExpText = mExpText;
        this.mGoldText = mGoldText;
        this.mAvatarImage = mAvatarImage;
        this.mFansText = mFansText;
        this.mFollowButton = mFollowButton;
        this.mInfoLayout = mInfoLayout;
        this.mRecyclerView = mRecyclerView;
        this.mTitleText = mTitleText;
    }

    /**
     * The implementation stores the model, sets its view-model bit and requests a rebind. Passing
     * null makes the next pass apply default values to every bound view.
     */
    public abstract void setViewModel(@Nullable UserRankDetailViewModel viewModel);
}

/*
 * Binds a UserRankDetailViewModel to the rank detail screen. Plain view model values (texts,
 * visibilities, a text color, the follow button's background, enabled state and click, and two
 * list adapters) are re-read when the view model changes or on a full rebind. The rank name,
 * explanation, background image and icon come from the view model's rank-info LiveData, so they
 * also refresh when that LiveData changes. setViewModel, onFieldChange and invalidateAll set bits
 * in mDirtyFlags; executeBindings takes and clears them and updates only the affected views.
 */
package com.norvinor.website.databinding;

import android.arch.lifecycle.LiveData;
import android.databinding.ViewDataBinding;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import com.norvinor.website.R;
import com.norvinor.website.data.entity.UserRankInfoEntity;
import com.norvinor.website.ui.viewmodel.ImageBindings;
import com.norvinor.website.ui.viewmodel.UserRankDetailViewModel;

public class UserRankDetailBindingImpl extends UserRankDetailBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Each entry maps a layout id to the binding-array index where mapBindings stores that
        // view: 8 recycler view, 9 follow button, 14 rank background view, 15 rank icon view, 16
        // bottom space, 17 info layout, 18 title, 21 top space.
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        sparseIntArray.put(R.id.mRankBackgroundView, 14);
        sViewsWithIds.put(R.id.mRankIconView, 15);
        sViewsWithIds.put(R.id.mTitleText, 18);
        sViewsWithIds.put(R.id.mSpaceTop, 21);
        sViewsWithIds.put(R.id.mSpaceBottom, 16);
        sViewsWithIds.put(R.id.mInfoLayout, 17);
        sViewsWithIds.put(R.id.mFollowButton, 9);
        sViewsWithIds.put(R.id.mRecyclerView, 8);
    }

    /**
     * Created on the first bind that has a view model, then reused and re-pointed at the current
     * model on each pass.
     */
    private UserRankDetailClickListener mViewModelClickListener;

    // bit 0: rank info changed, bit 1: view model changed, bit 2: full rebind
    private long mDirtyFlags = -1;

    /**
     * Index 0 of the binding array, and the only view the base class does not expose.
     */
    @NonNull
    private final CoordinatorLayout mRoot;

    public UserRankDetailBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array has 22 slots, indices 0 to 21, which covers the largest index used in the
        // casts below.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds));
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only variable id 1 reaches setViewModel; other ids return false.
        if (1 == variableId) {
            setViewModel((UserRankDetailViewModel)variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns 4, which replaces the initial all-ones value. The value 4 passes both mask 6
            // and mask 7, so every view is rebound; the first bind from the constructor relies on
            // this.
            mDirtyFlags = 4L;
        }
        requestRebind();
    }

    private UserRankDetailBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 declares one observed local field: the rank-info LiveData in slot 0. Arguments are
        // cast from indices in the base constructor's parameter order; for example, index 6 is
        // mRankBackground and index 9 is mFollowButton.
        super(bindingComponent, root, 1,
            (TextView) bindings[6], (ImageView) bindings[14], (ImageView) bindings[15], (ImageView) bindings[1],
            (TextView) bindings[7], (ImageView) bindings[2], (RecyclerView) bindings[13], (ImageView) bindings[20],
            (TextView) bindings[4], (TextView) bindings[5], (TextView) bindings[3], (Space) bindings[21],
            (Space) bindings[16], (TextView) bindings[11], (TextView) bindings[12], (ImageView) bindings[19],
            (TextView) bindings[10], (TextView) bindings[9], (ConstraintLayout) bindings[17], (RecyclerView) bindings[8],
            (TextView) bindings[18]);
        // Clears the tags that mapBindings used; invalidateAll at the end then schedules the first
        // full bind.
        this.mRankBackground.setTag(null);
        this.mRankBackgroundImage.setTag(null);
        this.mLevelText.setTag(null);
        this.mRankIcon.setTag(null);
        this.mRoot = (CoordinatorLayout) bindings[0];
        this.mRoot.setTag(null);
        this.mPostList.setTag(null);
        this.mRankValue.setTag(null);
        this.mRankExplain.setTag(null);
        this.mRankNameText.setTag(null);
        this.mExpText.setTag(null);
        this.mGoldText.setTag(null);
        this.mFansText.setTag(null);
        this.mRecyclerView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setViewModel(@Nullable UserRankDetailViewModel viewModel) {
        mViewModel = viewModel;
        synchronized (this) {
            // Bit value 2: a view model change re-reads both the plain values and the rank info.
            mDirtyFlags |= 2;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        boolean handled = false;
        switch (localFieldId) {
            case 0: {
                handled = onChangeRankInfo((android.arch.lifecycle.LiveData<UserRankInfoEntity>)object, fieldId);
                break;
            }
            default:
                break;
        }
        return handled;
    }

    /**
     * A value change on the rank-info LiveData arrives as fieldId 0 and sets bit value 1.
     */
    private boolean onChangeRankInfo(android.arch.lifecycle.LiveData<UserRankInfoEntity> RankInfo, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 1;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taken and cleared under the lock, so changes that arrive while binding set new bits for
        // the next pass.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        java.lang.String mViewModelLevelText = null;
        int mViewModelRankValueVisibility = 0;
        java.lang.String mRankRankName = null;
        java.lang.String mViewModelExpText = null;
        java.lang.String mRankRankBackground = null;
        RecyclerView.Adapter<RecyclerView.ViewHolder> mViewModelRecyclerViewAdapter = null;
        java.lang.String mViewModelRankValue = null;
        int mViewModelExpTextVisibility = 0;
        java.lang.String mViewModelNicknameText = null;
        Drawable mViewModelFansButtonButtonBg = null;
        java.lang.String mRankRankExplain = null;
        RecyclerView.Adapter<RecyclerView.ViewHolder> mViewModelPostListAdapter = null;
        java.lang.String mViewModelFansText = null;
        android.view.View.OnClickListener mViewModelClickViewAndroidViewViewOnClickListener = null;
        int mViewModelFansTextFansTextColor = 0;
        java.lang.String mViewModelGoldText = null;
        com.norvinor.website.data.entity.UserRankInfoEntity rankInfoGetValue = null;
        // These defaults apply when the view model or rank info is null: null texts, adapters,
        // drawable and listener, 0 for the visibilities and the color, and a disabled follow
        // button.
        boolean mViewModelFansButtonEnabled = false;
        java.lang.String rankInfoRankIcon = null;

        com.norvinor.website.ui.viewmodel.UserRankDetailViewModel viewModel = mViewModel;
        long dirtyFlagsAndMVIEWMODEL = dirtyFlags & 7;
        if (dirtyFlagsAndMVIEWMODEL != 0) {

            // Example: flags 1 (rank info only) gives 1 & 6 = 0, so this block is skipped and only
            // the four rank-info views below change. Flags 2 or 4 re-read everything.
            if ((dirtyFlags & 6) != 0) {
                if (viewModel != null) {
                    mViewModelRankValue = viewModel.getRankTypeLabel();
                    mViewModelFansButtonButtonBg = viewModel.getApplyIcon();
                    mViewModelGoldText = viewModel.getPersonCountText();
                    mViewModelRecyclerViewAdapter = viewModel.getNoticeAdapter();
                    mViewModelFansTextFansTextColor = viewModel.getApplyTextColor();
                    mViewModelExpTextVisibility = viewModel.getApplyVisibility();

                    if (mViewModelClickListener == null) {
                        mViewModelClickListener = new com.norvinor.website.databinding.UserRankDetailBindingImpl.UserRankDetailClickListener();
                    }
                    mViewModelClickViewAndroidViewViewOnClickListener = mViewModelClickListener.withViewModel(viewModel);

                    mViewModelRankValueVisibility = viewModel.getRankTypeVisibility();
                    mViewModelFansButtonEnabled = viewModel.isApplyEnabled();
                    mViewModelFansText = viewModel.getApplyText();
                    mViewModelPostListAdapter = viewModel.getTaskAdapter();
                    mViewModelExpText = viewModel.getRequirementNotice();
                    mViewModelLevelText = viewModel.getLimitNotice();
                    mViewModelNicknameText = viewModel.getNoticeText();
                }
            }

            LiveData rankInfo = null;
            if (viewModel != null) {
                rankInfo = viewModel.getRankInfo();
            }

            // Hands the current LiveData, or null when there is no view model, to slot 0 on every
            // pass. That way only the current view model's rank info reports changes to
            // onChangeRankInfo.
            LiveDataRegistry.update(this, 0, rankInfo);

            if (rankInfo != null) {
                rankInfoGetValue = (UserRankInfoEntity) rankInfo.getValue();
            }

            if (rankInfoGetValue != null) {
                mRankRankBackground = rankInfoGetValue.getRankBackground();
                rankInfoRankIcon = rankInfoGetValue.getRankIcon();
                mRankRankName = rankInfoGetValue.getRankName();
                mRankRankExplain = rankInfoGetValue.getRankExplain();
            }
        }

        if ((dirtyFlags & 6) != 0) {
            // Views get what the code passes, whatever their names suggest: mRankBackground the
            // notice text, mLevelText the limit notice, mExpText the requirement notice and
            // mGoldText the person count. mFansText and mFollowButton get the apply text, color,
            // icon and state, mPostList the task adapter, and mRecyclerView the notice adapter.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mRankBackground, mViewModelNicknameText);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mLevelText, mViewModelLevelText);
            UserRankDetailViewModel.bindList(this.mPostList, mViewModelPostListAdapter);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mRankValue, mViewModelRankValue);
            this.mRankValue.setVisibility(mViewModelRankValueVisibility);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mExpText, mViewModelExpText);
            this.mExpText.setVisibility(mViewModelExpTextVisibility);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mGoldText, mViewModelGoldText);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mFansText, mViewModelFansText);
            this.mFansText.setTextColor(mViewModelFansTextFansTextColor);
            android.databinding.adapters.ViewBindingAdapter.setBackground(this.mFollowButton, mViewModelFansButtonButtonBg);
            this.mFollowButton.setEnabled(mViewModelFansButtonEnabled);
            // Clicks on the follow button go to onApply of the current view model; with no view
            // model, the listener is null.
            this.mFollowButton.setOnClickListener(mViewModelClickViewAndroidViewViewOnClickListener);
            UserRankDetailViewModel.bindList(this.mRecyclerView, mViewModelRecyclerViewAdapter);
        }
        // Uses mask 7, so the rank-info images and texts refresh on any pending bit, including a
        // change to the LiveData alone.
        if (dirtyFlagsAndMVIEWMODEL != 0) {
            ImageBindings.loadUrlImage(this.mRankBackgroundImage, mRankRankBackground);
            ImageBindings.loadUrlImage(this.mRankIcon, rankInfoRankIcon);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mRankExplain, mRankRankExplain);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mRankNameText, mRankRankName);
        }
    }

    public static class UserRankDetailClickListener implements android.view.View.OnClickListener {
        private UserRankDetailViewModel mViewModel;

        public UserRankDetailClickListener withViewModel(UserRankDetailViewModel value) {
            this.mViewModel = value;
            // Returns null for a null model, so onClick can only be reached when a non-null view
            // model is set.
            return (value == null) ? null : this;
        }

        @Override
        public void onClick(android.view.View arg0) {
            this.mViewModel.onApply(arg0);
        }
    }
}

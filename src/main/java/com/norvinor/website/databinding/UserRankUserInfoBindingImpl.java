/*
 * Keeps a user-info rank row in step with UserRankUserInfoViewModel: its LiveData of
 * UserRankUserInfoEntity drives the avatar, nickname and rank name, and the view model's
 * openUserInfo handles taps on the whole row. Three bits in mDirtyFlags record what changed: a new
 * LiveData value, a new view model, or invalidate-all. executeBindings reads and clears them,
 * refreshes the three views when any bit is set, and rebuilds the click listener only when the
 * view model changed or everything was invalidated.
 */
package com.norvinor.website.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

public class UserRankUserInfoBindingImpl extends UserRankUserInfoBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final android.support.constraint.ConstraintLayout rootLayout;
    // listeners
    private UserRankUserInfoBindingImpl.UserInfoClickListener mListener;

    public UserRankUserInfoBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // All four views are found through their binding tags: slot 0 is the root, 1 the avatar, 2
        // the name and 3 the rank.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private UserRankUserInfoBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field is declared: the LiveData watched in slot 0.
        super(bindingComponent, root, 1
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            );
        this.avatarView.setTag(null);
        this.rootLayout = (android.support.constraint.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.rankView.setTag(null);
        this.nameView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 6 is the only variable this binding takes; other ids return false.
        if (6 == variableId) {
            setViewModel((com.norvinor.website.ui.viewmodel.UserRankUserInfoViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.norvinor.website.ui.viewmodel.UserRankUserInfoViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void invalidateAll() {
        synchronized(this) {
                // Assigning rather than OR-ing replaces the initial all-ones value with bit 0x4,
                // which both masks in executeBindings include.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object observable, int fieldId) {
        // Only local field 0, the userInfo LiveData, is watched; any other slot reports no change.
        switch (localFieldId) {
        case 0 :
            return onChangeViewModelData((android.arch.lifecycle.LiveData) observable, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelData(android.arch.lifecycle.LiveData<com.norvinor.website.data.entity.UserRankUserInfoEntity> ViewModelData, int fieldId) {
        switch (fieldId) {
            // Field id 0 is the LiveData's value itself; setting bit 0x1 and returning true
            // reports the change, and any other field id is ignored.
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelDataUserNickName = null;
        android.arch.lifecycle.LiveData<com.norvinor.website.data.entity.UserRankUserInfoEntity> viewModelData = null;
        com.norvinor.website.ui.viewmodel.UserRankUserInfoViewModel viewModel = this.viewModel;
        java.lang.String viewModelDataUserRankName = null;
        com.norvinor.website.data.entity.UserRankUserInfoEntity viewModelDataGetValue = null;
        java.lang.String viewModelDataUserAvatar = null;
        UserRankUserInfoBindingImpl.UserInfoClickListener viewModelOpenUserInfoAndroidViewViewOnClickListener = null;

        if ((dirtyFlags & 0x7L) != 0) {

            if (viewModel != null) {
                // read viewModel.userInfo
                viewModelData = viewModel.getUserInfo();
            }
            // Called with whatever viewModelData now holds, null included, and with slot 0, the
            // local field that onFieldChange routes to onChangeViewModelData.
            LiveDataRegistry.update(this, 0, viewModelData);

            if (viewModelData != null) {
                // read viewModel.userInfo.getValue()
                viewModelDataGetValue = viewModelData.getValue();
            }

            // A null view model, LiveData or value leaves all three strings null, and they are
            // still written below, so the row is blanked rather than left stale.
            if (viewModelDataGetValue != null) {
                // read viewModel.userInfo.getValue().userNickName
                viewModelDataUserNickName = viewModelDataGetValue.getUserNickName();
                // read viewModel.userInfo.getValue().userAvatar
                viewModelDataUserAvatar = viewModelDataGetValue.getUserAvatar();
                // read viewModel.userInfo.getValue().userRankName
                viewModelDataUserRankName = viewModelDataGetValue.getUserRankName();
            }
        }
        // Mask 0x6 leaves out a plain data change: when only bit 0x1 is set, the texts and avatar
        // refresh but the current click listener is kept.
        if ((dirtyFlags & 0x6L) != 0) {

                if (viewModel != null) {
                    // read viewModel::openUserInfo
                    viewModelOpenUserInfoAndroidViewViewOnClickListener = (((mListener == null) ? (mListener = new UserRankUserInfoBindingImpl.UserInfoClickListener()) : mListener).setViewModel(viewModel));
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {
            com.norvinor.website.ui.viewmodel.ImageBindings.loadPlaceholderImage(this.avatarView, viewModelDataUserAvatar);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.rankView, viewModelDataUserRankName);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.nameView, viewModelDataUserNickName);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            this.rootLayout.setOnClickListener(viewModelOpenUserInfoAndroidViewViewOnClickListener);
        }
    }
    // Listener Stub Implementations
    public static class UserInfoClickListener implements android.view.View.OnClickListener{
        private com.norvinor.website.ui.viewmodel.UserRankUserInfoViewModel value;
        public UserInfoClickListener setViewModel(com.norvinor.website.ui.viewmodel.UserRankUserInfoViewModel value) {
            this.value = value;
            // Returning null for a null view model lets the result go straight to
            // setOnClickListener to remove the handler.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View view) {
            // Each tap on the row is passed, with the tapped view, to the view model held at that
            // moment.
            value.openUserInfo(view); 
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.userInfo
        flag 1 (0x2L): viewModel
        flag 2 (0x4L): null
    flag mapping end*/
}

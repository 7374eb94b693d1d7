/*
 * Pushes a ModeratorForbiddenUserViewModel into the forbidden-user row: its action text, divider
 * visibility and action click, plus the avatar and nickname taken from its user-info LiveData.
 * setViewModel, onFieldChange and invalidateAll record work as bits in mDirtyFlags.
 * executeBindings then takes and clears those bits and updates only the views they affect,
 * re-registering the LiveData in slot 0 on each pass.
 */
package com.norvinor.website.databinding;

import android.arch.lifecycle.LiveData;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvinor.website.R;
import com.norvinor.website.data.entity.UserForbiddenInfoEntity;
import com.norvinor.website.data.entity.UserInfoEntity;
import com.norvinor.website.ui.viewmodel.ImageBindings;
import com.norvinor.website.ui.viewmodel.ModeratorForbiddenUserViewModel;

public class ModeratorForbiddenUserBindingImpl extends ModeratorForbiddenUserBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    /**
     * Created once and re-pointed at the current view model on each rebind, so the button keeps a
     * single listener object.
     */
    private ModeratorForbiddenUserClickListener mViewModelClickListener;

    // bit 0: user info changed, bit 1: view model changed, bit 2: full rebind
    private long mDirtyFlags = -1;

    @NonNull
    private final ConstraintLayout mRoot;

    @NonNull
    private final View mDivider;

    public ModeratorForbiddenUserBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The layout holds six views, with no ids or includes mapped: index 0 is the root, 1 the
        // avatar, 2 the nickname, 3 the action text, 4 the action button and 5 the divider.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only variable id 9 is handled, by passing it to setViewModel; any other id returns false
        // so the caller knows nothing was set.
        if (9 == variableId) {
            setViewModel((ModeratorForbiddenUserViewModel)variable);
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
            // Assigns 4 rather than OR-ing, which replaces the initial all-ones value. With 4,
            // every mask in executeBindings (7, 6 and 4) is non-zero, so all views are rebound,
            // including the rounded background.
            mDirtyFlags = 4L;
        }
        requestRebind();
    }

    private ModeratorForbiddenUserBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 declares one observed local field: the user-info LiveData in slot 0.
        super(bindingComponent, root, 1,
            (ImageView) bindings[1], (TextView) bindings[3], (TextView) bindings[2], (TextView) bindings[4]);
        // Clears the tags that mapBindings used to find each view; invalidateAll at the end then
        // schedules the first full bind.
        this.mAvatarImage.setTag(null);
        this.mActionText.setTag(null);
        this.mRoot = (ConstraintLayout) bindings[0];
        this.mRoot.setTag(null);
        this.mDivider = (View) bindings[5];
        this.mDivider.setTag(null);
        this.mNickNameText.setTag(null);
        this.mActionButton.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void setViewModel(@Nullable ModeratorForbiddenUserViewModel viewModel) {
        mViewModel = viewModel;
        synchronized (this) {
            // Bit value 2 marks a view model change, which in executeBindings refreshes everything
            // except the rounded background.
            mDirtyFlags |= 2;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        boolean handled = false;
        switch (localFieldId) {
            case 0: {
                handled = onChangeUserInfo((android.arch.lifecycle.LiveData<UserForbiddenInfoEntity>) object, fieldId);
                break;
            }
            default:
                break;
        }
        return handled;
    }

    /**
     * A value change on the user-info LiveData arrives with fieldId 0 and sets bit value 1, which
     * refreshes only the avatar and nickname.
     */
    private boolean onChangeUserInfo(android.arch.lifecycle.LiveData<UserForbiddenInfoEntity> userInfo, int fieldId) {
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
        // Takes and clears the flags under the lock, so a change made while binding sets fresh
        // bits for the next pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        java.lang.String userInfoGetValueNickName = null;
        // These defaults are what the views receive when the view model or user info is null: null
        // texts and avatar, visibility 0 (View.VISIBLE) and no click listener.
        int mViewModelDividerVisibility = 0;
        java.lang.String userInfoGetValueAvatar = null;
        java.lang.String mViewModelActionText = null;
        android.view.View.OnClickListener mViewModelActionButtonOnClickListener = null;
        com.norvinor.website.ui.viewmodel.ModeratorForbiddenUserViewModel viewModel = mViewModel;
        long dirtyFlagsAndMVIEWMODEL = dirtyFlags & 7;
        if (dirtyFlagsAndMVIEWMODEL != 0) {

            UserInfoEntity userInfoGetValue = null;
            // Example: flags 1 (user info only) gives 1 & 6 = 0, so the action text, divider and
            // listener keep their old values while the avatar and nickname are re-read.
            if ((dirtyFlags & 6) != 0) {
                if (viewModel != null) {
                    if (mViewModelClickListener == null) {
                        mViewModelClickListener = new com.norvinor.website.databinding.ModeratorForbiddenUserBindingImpl.ModeratorForbiddenUserClickListener();
                    }
                    mViewModelActionButtonOnClickListener = mViewModelClickListener.withViewModel(viewModel);

                    mViewModelDividerVisibility = viewModel.getDividerVisibility();
                    mViewModelActionText = viewModel.getActionText();
                }
            }
            LiveData userInfo = null;
            if (viewModel != null) {
                userInfo = viewModel.getUserInfo();
            }

            // Runs on every pass where any bit is set. It hands the current LiveData, or null when
            // there is no view model, to slot 0, so later changes to it reach onFieldChange case
            // 0.
            LiveDataRegistry.update(this, 0, userInfo);

            if (userInfo != null) {
                userInfoGetValue = (UserForbiddenInfoEntity) userInfo.getValue();
            }

            if (userInfoGetValue != null) {
                userInfoGetValueNickName = userInfoGetValue.getNickName();
                userInfoGetValueAvatar = userInfoGetValue.getAvatar();
            }
        }

        if (dirtyFlagsAndMVIEWMODEL != 0) {
            ImageBindings.loadPlaceholderImage(this.mAvatarImage, userInfoGetValueAvatar);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mNickNameText, userInfoGetValueNickName);
        }
        if ((dirtyFlags & 6) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mActionText, mViewModelActionText);
            this.mDivider.setVisibility(mViewModelDividerVisibility);
            this.mActionButton.setOnClickListener(mViewModelActionButtonOnClickListener);
        }
        // The rounded background depends only on a dimension resource, so it is applied only on a
        // full rebind (bit value 4), not on view model or data changes.
        if ((dirtyFlags & 4) != 0) {
            android.widget.TextView mActionButton = this.mActionButton;
            ImageBindings.setRoundedBackground(mActionButton, 0, mActionButton.getResources().getDimension(R.dimen.timeViewWidth));
        }
    }

    public static class ModeratorForbiddenUserClickListener implements android.view.View.OnClickListener {
        private ModeratorForbiddenUserViewModel mViewModel;

        public ModeratorForbiddenUserClickListener withViewModel(ModeratorForbiddenUserViewModel value) {
            this.mViewModel = value;
            // Returns null for a null view model, so the button then gets no listener and onClick
            // never runs with a null model.
            return (value == null) ? null : this;
        }

        @Override
        public void onClick(android.view.View arg0) {
            this.mViewModel.onActionClick(arg0);
        }
    }
}

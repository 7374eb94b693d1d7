/*
 * Binds the signed-in user's avatar and nickname to a layout and routes taps on the root to the
 * view model. setViewModel and LiveData changes set bits in mDirtyFlags and request a rebind.
 * executeBindings then clears the flags under the lock, re-reads the view model's user LiveData
 * and pushes the values into the views. Bit 0x1 marks a LiveData change, 0x2 a new view model and
 * 0x4 a full invalidation, and each group of views is refreshed only for the bits it depends on.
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

import com.norvinor.website.data.entity.UserInfoEntity;
import com.norvinor.website.ui.viewmodel.ImageBindings;
import com.norvinor.website.ui.viewmodel.SessionUserInfoViewModel;

public class SessionUserInfoBinding2  extends SessionUserInfoBinding{

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray viewsWithIds = null;


    @NonNull
    private final ConstraintLayout rootLayout;

    /**
     * Created on the first pass that has a non-null view model, then reused and re-pointed at each
     * new view model.
     */
    private SessionUserClickListener clickListener;

    /**
     * Starts with every bit set. The constructor then narrows it to 0x4 through invalidateAll().
     */
    private long mDirtyFlags = -1L;

    public SessionUserInfoBinding2(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings collects three views: index 0 is the root ConstraintLayout, 1 the avatar
        // image and 2 the nickname text.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, includes, viewsWithIds));

    }

    private SessionUserInfoBinding2(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
                , (ImageView) bindings[1]
                , (TextView) bindings[2]
        );

        mAvatarImage.setTag(null);

        rootLayout = (ConstraintLayout) bindings[0];
        rootLayout.setTag(null);

        mNickNameText.setTag(null);

       setRootTag(root);

       // mark everything dirty for the first binding
       invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Replaces the flags instead of OR-ing into them. 0x4 alone passes both the 0x7 and
            // the 0x6 tests in executeBindings, so every view and the click listener get rebound.
            mDirtyFlags = 0x4L;
        }

       requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only variable id 8 is accepted; any other id leaves the binding unchanged and returns
        // false.
        if (8 == variableId) {
            setViewModel((SessionUserInfoViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0, the user LiveData registered in executeBindings, is handled; any
        // other id reports no change.
        switch (localFieldId) {
            case 0: {
                return onChangeData((android.arch.lifecycle.LiveData<com.norvinor.website.data.entity.UserInfoEntity>) object
                        , fieldId);

            }
        }
        return false;
    }


    private boolean onChangeData(android.arch.lifecycle.LiveData<UserInfoEntity> data, int fieldId) {
        // Only fieldId 0 is handled. Setting bit 0x1 makes the next pass re-read the user value
        // without touching the click listener.
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    public void setViewModel(@Nullable SessionUserInfoViewModel ViewModel) {
        mViewModel = ViewModel;

        // dirty fields
        synchronized (this) {
            // Bit 0x2 makes the next pass rebuild the click listener as well as re-read the user
            // data.
            mDirtyFlags |= 0x2L;
        }

        notifyPropertyChanged(8);

        super.requestRebind();
    }

    @Override
    protected void executeBindings() {

        long dirtyFlags;
        synchronized (this) {
            // The flags are copied and cleared in one locked step, so a change that arrives during
            // binding sets fresh bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        LiveData observableData = null;
        UserInfoEntity userEntity = null;
        String nickName = null;
        String avatar = null;
        SessionUserInfoViewModel viewModel = mViewModel;

        SessionUserClickListener listener = null;


        if((0x7L & dirtyFlags) != 0) {

            // Example: a LiveData-only change leaves dirtyFlags at 0x1. Since 0x1 & 0x6 is 0, the
            // listener built on an earlier pass stays attached.
            if((dirtyFlags & 0x6L) != 0) {
                if(viewModel != null) {

                    if(clickListener == null) {
                        clickListener = new SessionUserClickListener();
                    }
                    // Reached only with a non-null view model. With a null one, listener stays
                    // null and the root's click listener is cleared below.
                    listener = clickListener.setViewModel(viewModel);
                }
            }


            if(viewModel != null) {
                observableData = viewModel.getUserEntity();
            }

            // observe the live data as local field 0
            LiveDataRegistry.update(this, 0, observableData);

            // With no view model, no LiveData or no value yet, nickName and avatar stay null and
            // are still written to the views.
            if (observableData != null) {
                userEntity = (UserInfoEntity) observableData.getValue();
            }
            if(userEntity != null) {
                nickName = userEntity.getNickName();
                avatar = userEntity.getAvatar();
            }
        }

        // start of binding call
        if((0x7L & dirtyFlags) != 0) {
            ImageBindings.loadPlaceholderImage(this.mAvatarImage, avatar);
            android.databinding.adapters.TextViewBindingAdapter.setText( this.mNickNameText, nickName);
        }

        if((dirtyFlags & 0x6L) != 0) {
            this.rootLayout.setOnClickListener(listener);
        }

    }

    public static class SessionUserClickListener implements android.view.View.OnClickListener{

        private SessionUserInfoViewModel viewModel;

        public SessionUserClickListener setViewModel(SessionUserInfoViewModel ViewModel) {
            this.viewModel = ViewModel;
            // Returns null for a null view model, so the result can go straight to
            // setOnClickListener.
            return ViewModel == null ? null : this;
        }

        @Override
        public void onClick(android.view.View view) {
            viewModel.onUserClick(view);
        }
    }
}

/*
 * Binds a rank card. The title, date subtitle, explanation and tap handler come straight from
 * UserRankInfoViewModel, while the background and icon images come from the entity in the view
 * model's rank-info LiveData. Bit 0x1 marks a LiveData change, 0x2 a new view model and 0x4
 * invalidateAll. executeBindings refreshes the texts and listener only under 0x6, and the images
 * under any bit of 0x7. Taps on the root layout call openDetail on the current view model.
 */
package com.norvinor.website.databinding;

import com.norvinor.website.R;
import android.arch.lifecycle.LiveData;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvinor.website.data.entity.UserRankInfoEntity;
import com.norvinor.website.ui.viewmodel.ImageBindings;
import com.norvinor.website.ui.viewmodel.UserRankInfoViewModel;

public class UserRankBinding extends AbstractUserRankBinding{

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray viewsWithIds = null;


    @NonNull
    private final ConstraintLayout rootLayout;

    /**
     * Built once, then re-pointed at the current view model on each pass that sees bit 0x2 or 0x4.
     */
    private UserRankClickListener clickListener;

    private long mDirtyFlags = -1L;


    public UserRankBinding(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots: 0 root, 1 background, 2 description, 3 icon, 4 subtitle and 5 title.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, includes, viewsWithIds));

    }

    private UserRankBinding(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
                , (TextView) bindings[5]
                , (ImageView) bindings[1]
                , (TextView) bindings[4]
                , (ImageView) bindings[3]
                , (TextView) bindings[2]
        );

        titleText.setTag(null);
        backgroundImage.setTag(null);
        subtitleText.setTag(null);
        iconImage.setTag(null);

        rootLayout = (ConstraintLayout) bindings[0];
        rootLayout.setTag(null);

        descriptionText.setTag(null);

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
            // 0x4 passes both the 0x6 and the 0x7 tests, so a full invalidation rebinds the texts,
            // the listener and the images.
            mDirtyFlags = 0x4L;
        }

       requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only variable id 4 maps to the view model.
        if (4 == variableId) {
            setViewModel((UserRankInfoViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the rank-info LiveData registered in executeBindings; nothing else is
        // observed.
        switch (localFieldId) {
            case 0: {
                return onChangeData((android.arch.lifecycle.LiveData<com.norvinor.website.data.entity.UserRankInfoEntity>) object
                        , fieldId);

            }
        }
        return false;
    }


    private boolean onChangeData(android.arch.lifecycle.LiveData<UserRankInfoEntity> data, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    // 0x1 alone refreshes only the images, because the text block needs 0x2 or
                    // 0x4.
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    public void setViewModel(@Nullable UserRankInfoViewModel ViewModel) {
        this.viewModel = ViewModel;

        // dirty fields
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }

        notifyPropertyChanged(4);

        super.requestRebind();
    }

    @Override
    protected void executeBindings() {

        long dirtyFlags;
        synchronized (this) {
            // Read and cleared in one locked step, so a change that arrives mid-pass leaves its
            // bit for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        String title = null;
        String desc = null;
        LiveData observableData = null;
        String bg = null;
        String subtitle = null;
        UserRankInfoEntity userRankInfoEntity = null;
        String icon = null;


        UserRankInfoViewModel viewModel = this.viewModel;

        UserRankClickListener listener = null;


        if((0x7L & dirtyFlags) != 0) {

            // Example: flags 0x1 fail this test, so title, subtitle and desc stay null here. They
            // are not written below either, and the views keep their earlier text.
            if((dirtyFlags & 0x6L) != 0) {
                if(viewModel != null) {
                    title = viewModel.getRankNameText();

                    if(clickListener == null) {
                        clickListener = new UserRankClickListener();
                    }
                    // With a non-null view model this returns the shared listener. With a null one
                    // the branch is skipped, listener stays null and the root's click listener is
                    // cleared below.
                    listener = clickListener.setViewModel(viewModel);

                    subtitle = viewModel.getDateText();
                    desc = viewModel.getExplainText();
                }



            }


            if(viewModel != null) {
                observableData = viewModel.getRankInfo();
            }

            // observe the live data as local field 0
            LiveDataRegistry.update(this, 0, observableData);

            // No view model, no LiveData or no value yet leaves bg and icon null, and both are
            // still passed to the image loaders.
            if (observableData != null) {
                userRankInfoEntity = (UserRankInfoEntity) observableData.getValue();
            }
            if(userRankInfoEntity != null) {
                bg = userRankInfoEntity.getRankBackground();
                icon = userRankInfoEntity.getRankIcon();
            }
        }

        // start of binding call
        if((dirtyFlags & 0x6L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText( this.titleText, title);
            android.databinding.adapters.TextViewBindingAdapter.setText( this.subtitleText, subtitle);
            this.rootLayout.setOnClickListener(listener);
            android.databinding.adapters.TextViewBindingAdapter.setText( this.descriptionText, desc);
        }

        if((0x7L & dirtyFlags) != 0) {
            // The small icon size is read from resources in pixels on every pass and passed to
            // loadRoundedImage with the background URL.
            ImageBindings.loadRoundedImage(this.backgroundImage, bg, this.backgroundImage.getResources().getDimension(R.dimen.icon_size_small));
            ImageBindings.loadUrlImage(this.iconImage, icon);
        }

    }

    public static class UserRankClickListener implements android.view.View.OnClickListener{

        private UserRankInfoViewModel viewModel;

        public UserRankClickListener setViewModel(UserRankInfoViewModel ViewModel) {
            this.viewModel = ViewModel;
            // Returns null for a null view model, which lets the result go straight to
            // setOnClickListener.
            return ViewModel == null ? null : this;
        }

        @Override
        public void onClick(android.view.View view) {
            // Delegates to the view model last given to setViewModel on this listener.
            viewModel.openDetail(view);
        }
    }
}

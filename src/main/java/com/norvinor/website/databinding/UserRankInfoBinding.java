/*
 * Binds the rank-info header. The name, explanation, icon and rounded background come from the
 * entity in the view model's rank-info LiveData. The action text, date hint, their visibilities
 * and the action's tap handler come directly from UserRankInfoViewModel. Bits in mDirtyFlags
 * record what changed (0x1 LiveData value, 0x2 new view model, 0x4 invalidateAll). executeBindings
 * refreshes the LiveData-driven views for any bit, but the view-model-driven ones only for 0x2 or
 * 0x4. Tapping the action text calls onEdit on the current view model.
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

public class UserRankInfoBinding extends AbstractUserRankInfoBinding{

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray viewsWithIds = null;


    @NonNull
    private final ConstraintLayout rootLayout;

    /**
     * Created on the first pass that has a view model and reused afterwards.
     */
    private UserRankInfoClickListener clickListener;

    private long mDirtyFlags = -1L;


    public UserRankInfoBinding(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Seven slots: 0 root, 1 background, 2 rank icon, 3 rank name, 4 hint, 5 explanation and 6
        // action text.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, includes, viewsWithIds));

    }

    private UserRankInfoBinding(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
                , (ImageView) bindings[1]
                , (TextView) bindings[6]
                , (TextView) bindings[4]
                , (TextView) bindings[5]
                , (ImageView) bindings[2]
                , (TextView) bindings[3]
        );

        backgroundImage.setTag(null);
        rankActionText.setTag(null);
        rankHintText.setTag(null);
        rankExplainText.setTag(null);
        rankIconImage.setTag(null);

        rootLayout = (ConstraintLayout) bindings[0];
        rootLayout.setTag(null);

        rankNameText.setTag(null);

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
            // Setting 0x4 instead of OR-ing makes the pass behave as if everything changed, since
            // 0x4 passes both the 0x7 and the 0x6 tests.
            mDirtyFlags = 0x4L;
        }

       requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only variable id 5 is accepted here.
        if (5 == variableId) {
            setViewModel((UserRankInfoViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Field 0 is the rank-info LiveData; any other id returns false.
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
            // Example: a new LiveData value sets 0x1, so the next pass redraws the name,
            // explanation, icon and background. The action and hint texts, their visibilities and
            // the listener stay as they were.
            case 0: {
                synchronized(this) {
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

        notifyPropertyChanged(5);

        super.requestRebind();
    }

    @Override
    protected void executeBindings() {

        long dirtyFlags;
        synchronized (this) {
            // Snapshot and reset under the lock, so bits set while binding carry over to the next
            // pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        String rankExplain = null;
        int rankHintVisibility = 0;
        LiveData observableData = null;
        String hint = null;
        int subActionVisibility = 0;
        UserRankInfoEntity userRankInfoEntity = null;
        String rankName = null;
        String rankIcon = null;
        String action = null;

        String rankBackground = null;
        UserRankInfoViewModel viewModel = this.viewModel;

        UserRankInfoClickListener listener = null;


        if((0x7L & dirtyFlags) != 0) {

            if((dirtyFlags & 0x6L) != 0) {
                if(viewModel != null) {
                    // getCurrentNameVisibility controls the action text's visibility below, not
                    // the rank name's.
                    subActionVisibility = viewModel.getCurrentNameVisibility();

                    if(clickListener == null) {
                        clickListener = new UserRankInfoClickListener();
                    }
                    // Runs only with a non-null view model. A null one leaves listener null, and
                    // the action text's click listener is cleared.
                    listener = clickListener.setViewModel(viewModel);
                }



                if(viewModel != null) {
                    hint = viewModel.getDateText();
                    // With a null view model, both visibilities keep their default 0
                    // (View.VISIBLE) while hint and action stay null.
                    rankHintVisibility = viewModel.getDateVisibility();
                    action = viewModel.getActionText();
                }
            }


            if(viewModel != null) {
                observableData = viewModel.getRankInfo();
            }

            // observe the live data as local field 0
            LiveDataRegistry.update(this, 0, observableData);

            // No LiveData or no value yet leaves the four entity strings null; they are still
            // written to the views below.
            if (observableData != null) {
                userRankInfoEntity = (UserRankInfoEntity) observableData.getValue();
            }
            if(userRankInfoEntity != null) {
                rankExplain = userRankInfoEntity.getRankExplain();
                rankName = userRankInfoEntity.getRankName();
                rankIcon = userRankInfoEntity.getRankIcon();

                rankBackground = userRankInfoEntity.getRankBackground();
            }
        }

        // start of binding call
        if((0x7L & dirtyFlags) != 0) {
            // The third argument is the small icon dimension in pixels, read from resources on
            // each pass.
            ImageBindings.loadRoundedImage(this.backgroundImage, rankBackground, this.backgroundImage.getResources().getDimension(R.dimen.icon_size_small));
            android.databinding.adapters.TextViewBindingAdapter.setText( this.rankExplainText, rankExplain);
            ImageBindings.loadUrlImage(this.rankIconImage, rankIcon);
            android.databinding.adapters.TextViewBindingAdapter.setText( this.rankNameText, rankName);
        }

        if((dirtyFlags & 0x6L) != 0) {
            // The action view's listener, text and visibility are set together. A null view model
            // therefore clears the handler and shows an empty, visible action text.
            this.rankActionText.setOnClickListener(listener);

            android.databinding.adapters.TextViewBindingAdapter.setText( this.rankActionText, action);
            this.rankActionText.setVisibility(subActionVisibility);

            android.databinding.adapters.TextViewBindingAdapter.setText( this.rankHintText, hint);
            this.rankHintText.setVisibility(rankHintVisibility);
        }

    }

    public static class UserRankInfoClickListener implements android.view.View.OnClickListener{

        private UserRankInfoViewModel viewModel;

        public UserRankInfoClickListener setViewModel(UserRankInfoViewModel ViewModel) {
            this.viewModel = ViewModel;
            // Returns null for a null view model, so the result can be handed directly to
            // setOnClickListener.
            return ViewModel == null ? null : this;
        }

        @Override
        public void onClick(android.view.View view) {
            // Calls onEdit on whichever view model setViewModel stored last.
            viewModel.onEdit(view);
        }
    }
}

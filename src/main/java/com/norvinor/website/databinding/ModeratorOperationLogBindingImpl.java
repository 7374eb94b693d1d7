/*
 * Copies four values from a ModeratorOperationLogViewModel into the operation-log row: the title,
 * subtitle and time texts, and the visibility of an extra view. It observes no LiveData, so only
 * setViewModel and invalidateAll mark work. executeBindings refreshes all four views whenever any
 * flag is set.
 */
package com.norvinor.website.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.norvinor.website.ui.viewmodel.ModeratorOperationLogViewModel;

public class ModeratorOperationLogBindingImpl extends ModeratorOperationLogBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    // bit 0: view model changed, bit 1: full rebind
    private long mDirtyFlags = -1;

    @NonNull
    private final View mVisibleView;

    public ModeratorOperationLogBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Five views: index 0 is the root, 1 the title, 2 the time, 3 the subtitle and 4 the view
        // whose visibility is bound.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only variable id 2 is handled; any other id returns false.
        if (2 == variableId) {
            setViewModel((ModeratorOperationLogViewModel)variable);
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
            // Assigns 2, which replaces the initial all-ones value. Because executeBindings masks
            // with 3, this bit and the view model bit (1) trigger the same full refresh.
            mDirtyFlags = 2L;
        }
        requestRebind();
    }

    private ModeratorOperationLogBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observed local fields, which matches onFieldChange always returning false.
        super(bindingComponent, root, 0,
            (TextView) bindings[1], (TextView) bindings[3], (ConstraintLayout) bindings[0],
            (TextView) bindings[2]);
        this.mTitleText.setTag(null);
        this.mSubtitleText.setTag(null);
        this.mVisibleView = (View) bindings[4];
        this.mVisibleView.setTag(null);
        this.mRoot.setTag(null);
        this.mTimeText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void setViewModel(@Nullable ModeratorOperationLogViewModel viewModel) {
        mViewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 1;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Taken and cleared under the lock, so a change made during binding is kept for the
            // next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        // With a null view model these defaults are applied: null texts and visibility 0
        // (View.VISIBLE).
        int mViewModelVisibleViewVisibility = 0;
        java.lang.String mViewModelSubtitleText = null;
        java.lang.String mViewModelTitleText = null;
        java.lang.String mViewModelTimeText = null;
        com.norvinor.website.ui.viewmodel.ModeratorOperationLogViewModel viewModel = mViewModel;
        long dirtyFlagsAndMVIEWMODEL = dirtyFlags & 3;
        if (dirtyFlagsAndMVIEWMODEL != 0) {
            if (viewModel != null) {
                mViewModelSubtitleText = viewModel.getSubtitleText();
                mViewModelTitleText = viewModel.getTitleText();
                mViewModelTimeText = viewModel.getTimeText();
                mViewModelVisibleViewVisibility = viewModel.getVisibleViewVisibility();
            }
        }
        if (dirtyFlagsAndMVIEWMODEL != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mTitleText, mViewModelTitleText);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mSubtitleText, mViewModelSubtitleText);
            this.mVisibleView.setVisibility(mViewModelVisibleViewVisibility);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mTimeText, mViewModelTimeText);
        }
    }
}

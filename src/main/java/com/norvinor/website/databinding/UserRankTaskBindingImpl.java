/*
 * Binds a UserRankTaskViewModel to a task row: a title TextView and a status ImageView, with a
 * separator mapped but never bound. setViewModel and invalidateAll set a bit in mDirtyFlags and
 * request a rebind. executeBindings then takes and clears those bits under the lock and, when
 * either bit is set, reads the task text and icon resource and writes them into the views. No
 * observable fields are watched, so the row changes only when a view model is set again or
 * everything is invalidated.
 */
package com.norvinor.website.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.norvinor.website.R;

public class UserRankTaskBindingImpl extends AbstractUserRankTaskBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // The separator has an id but no binding expression, so mapBindings puts it in slot 3 of
        // the four-slot array; slot 0 is the root and slots 1 and 2 hold the title and status
        // views.
        sViewsWithIds.put(R.id.separator, 3);
    }
    // views
    @NonNull
    private final android.support.constraint.ConstraintLayout rootLayout;

    public UserRankTaskBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private UserRankTaskBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[2]
            );
        // Clearing the tags that mapBindings used to find the bound views returns those tags to
        // ordinary use.
        this.titleText.setTag(null);
        this.rootLayout = (android.support.constraint.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.statusImage.setTag(null);
        setRootTag(root);
        // Sets the state to the invalidate-all bit, so the first executeBindings writes values
        // even before any view model is set.
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 7 is accepted; any other id returns false so the caller knows nothing
        // was set.
        if (7 == variableId) {
            setViewModel((com.norvinor.website.ui.viewmodel.UserRankTaskViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.norvinor.website.ui.viewmodel.UserRankTaskViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(7);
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
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and zeroing the flags in one locked step means a setViewModel that races
            // with this pass marks the binding dirty again instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        android.text.SpannableStringBuilder viewModelTaskStateText = null;
        com.norvinor.website.ui.viewmodel.UserRankTaskViewModel viewModel = this.viewModel;
        int viewModelTaskIconRes = 0;

        // Mask 0x3 covers both bits. With a null view model the text stays null and the icon
        // resource stays 0, and both are still written, so clearing the view model blanks the row.
        if ((dirtyFlags & 0x3L) != 0) {
            boolean viewModelJavaLangObjectNull = false;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModelTaskStateText = viewModel.getTaskText();
                viewModelTaskIconRes = viewModel.getTaskIconRes();
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, viewModelTaskStateText);
            com.norvinor.website.ui.viewmodel.ImageBindings.loadResourceImage(this.statusImage, viewModelTaskIconRes);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): null
    flag mapping end*/

    /**
     * No observable fields are tracked, so no field change marks this binding dirty.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}

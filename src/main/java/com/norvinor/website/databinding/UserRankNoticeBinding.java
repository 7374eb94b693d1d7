/*
 * Draws a rank notice line from UserRankNoticeViewModel: formatted notice text, a text color, an
 * icon from a resource id on a colored background, and the separator's visibility. There is no
 * LiveData, so only setViewModel (bit 0x1) and invalidateAll (bit 0x2) schedule work. Both make
 * executeBindings re-read every view-model value, and 0x2 also turns on links for the notice text.
 */
package com.norvinor.website.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.SpannableStringBuilder;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvinor.website.ui.viewmodel.ImageBindings;
import com.norvinor.website.ui.viewmodel.UserRankNoticeViewModel;

public class UserRankNoticeBinding extends AbstractUserRankNoticeBinding{

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray viewsWithIds = null;

    /**
     * Starts at -1, then invalidateAll in the constructor narrows it to 0x2. invalidateAll is the
     * only place that sets that bit.
     */
    private long mDirtyFlags = -1L;

    @NonNull
    private final ConstraintLayout rootLayout;

    @NonNull
    private final View separatorView;

    public UserRankNoticeBinding(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots: 0 root, 1 separator, 2 icon and 3 notice text.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, includes, viewsWithIds));

    }

    private UserRankNoticeBinding(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 goes to the base class because this binding observes no fields, and onFieldChange
        // always returns false.
        super(bindingComponent, root, 0
                , (TextView) bindings[3]
                , (ImageView) bindings[2]
        );

        noticeText.setTag(null);
        noticeIcon.setTag(null);

        rootLayout = (ConstraintLayout) bindings[0];
        rootLayout.setTag(null);

        separatorView = (View) bindings[1];
        separatorView.setTag(null);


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
            mDirtyFlags = 0x2L;
        }

       requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Any id other than 3 returns false and leaves the view model alone.
        if (3 == variableId) {
            setViewModel((com.norvinor.website.ui.viewmodel.UserRankNoticeViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }







    public void setViewModel(@Nullable com.norvinor.website.ui.viewmodel.UserRankNoticeViewModel ViewModel) {
        this.viewModel = ViewModel;

        // dirty fields
        synchronized (this) {
            // Bit 0x1 refreshes all values but, lacking 0x2, does not enable links again.
            mDirtyFlags |= 0x1L;
        }

        notifyPropertyChanged(3);

        super.requestRebind();
    }

    @Override
    protected void executeBindings() {

        long dirtyFlags;
        synchronized (this) {
            // Snapshot and reset under the lock, so bits set while binding survive to the next
            // pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        int color = 0;
        int resource = 0;
        int divider = 0;
        SpannableStringBuilder span = null;

        int dimen = 0;
        UserRankNoticeViewModel viewModel = this.viewModel;

        if((0x3L & dirtyFlags) != 0) {

            if(viewModel != null) {
                // With a null view model, resource, divider and both color values stay 0 and span
                // stays null. The separator is then VISIBLE, and color 0 is fully transparent.
                resource = viewModel.getBackgroundRes();
                span = viewModel.buildFormattedNotice();
                divider = viewModel.getVisibility();
                color = viewModel.getTextColor();
                dimen = viewModel.getTextColor();

            }
        }

        // start of binding call
        if((dirtyFlags & 0x2L) != 0) {

            // applied only on the first binding
            UserRankNoticeViewModel.enableLinks(this.noticeText, true);
        }

        if((0x3L & dirtyFlags) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText( this.noticeText, span);
            // The text color comes from getTextColor, read into dimen above.
            this.noticeText.setTextColor(dimen);

            ImageBindings.loadResourceImage(this.noticeIcon, resource);

            // The icon's background is a ColorDrawable built from the same getTextColor value used
            // for the text.
            android.databinding.adapters.ViewBindingAdapter.setBackground(this.noticeIcon, android.databinding.adapters.Converters.convertColorToDrawable(color));

            this.separatorView.setVisibility(divider);
        }

    }

    @Override
    protected boolean onFieldChange(int arg0, Object o, int arg2) {
        // This binding has no observed fields, so every change report is ignored.
        return false;
    }
}

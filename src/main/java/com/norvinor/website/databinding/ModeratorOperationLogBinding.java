/*
 * Abstract data-binding base for an operation-log row. It keeps the title, subtitle and time text
 * views, the root layout, and the view model that a subclass binds into them.
 */
package com.norvinor.website.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.TextView;

import com.norvinor.website.ui.viewmodel.ModeratorOperationLogViewModel;

public abstract class ModeratorOperationLogBinding extends ViewDataBinding {

    @NonNull
    public final ConstraintLayout mRoot;

    @NonNull
    public final TextView mSubtitleText;

    @NonNull
    public final TextView mTimeText;

    @NonNull
    public final TextView mTitleText;

    protected ModeratorOperationLogViewModel mViewModel;

    /**
     * Arguments come in the order title, subtitle, root, time. The subclass passes them by
     * binding-array index, so this order must match its casts.
     */
    protected ModeratorOperationLogBinding(android.databinding.DataBindingComponent _bindingComponent, View _root, int _localFieldCount, TextView mTitleText, TextView mSubtitleText,
        ConstraintLayout mRoot, TextView mTimeText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.mTitleText = mTitleText;
        this.mSubtitleText = mSubtitleText;
        this.mRoot = mRoot;
        this.mTimeText = mTimeText;
    }
}

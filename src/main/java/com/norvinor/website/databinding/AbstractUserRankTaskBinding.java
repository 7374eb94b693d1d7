/*
 * Base binding for a rank task row. It stores a title text and two image views handed to its
 * constructor, and keeps a protected view model for a subclass to bind from. The
 * DataBindingComponent, root view and int go unchanged to the ViewDataBinding constructor; this
 * class itself binds nothing.
 */
package com.norvinor.website.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvinor.website.ui.viewmodel.UserRankTaskViewModel;

public abstract class AbstractUserRankTaskBinding extends ViewDataBinding {

    // binding objects
    @NonNull
    public final TextView titleText;
    @NonNull
    public final ImageView iconImage;
    @NonNull
    public final ImageView statusImage;
    protected com.norvinor.website.ui.viewmodel.UserRankTaskViewModel viewModel;



    protected AbstractUserRankTaskBinding(android.databinding.DataBindingComponent localFieldCount, View root, int mAbstractUserRankTaskBindingImpl
            , TextView titleText
            , ImageView iconImage
            , ImageView statusImage
    ) {
        super(localFieldCount, root, mAbstractUserRankTaskBindingImpl);

        this.titleText = titleText;
        this.iconImage = iconImage;
        this.statusImage = statusImage;

    }

}

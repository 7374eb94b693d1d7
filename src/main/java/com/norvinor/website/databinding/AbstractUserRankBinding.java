/*
 * Base binding for a rank card, holding five views and the view model that UserRankBinding assigns
 * and reads. The int argument goes straight to ViewDataBinding. UserRankBinding passes 1, matching
 * the one LiveData it observes as local field 0.
 */
package com.norvinor.website.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvinor.website.ui.viewmodel.UserRankInfoViewModel;

public abstract class AbstractUserRankBinding extends ViewDataBinding {

    // binding objects
    @NonNull
    public final TextView titleText;
    @NonNull
    public final ImageView backgroundImage;
    @NonNull
    public final TextView subtitleText;
    @NonNull
    public final ImageView iconImage;
    @NonNull
    public final TextView descriptionText;
    /**
     * UserRankBinding assigns this in setViewModel and copies it into a local at the start of each
     * executeBindings pass.
     */
    protected UserRankInfoViewModel viewModel;



    protected AbstractUserRankBinding(android.databinding.DataBindingComponent localFieldCount, View root, int mAbstractUserRankBindingImpl
            , TextView titleText
            , ImageView backgroundImage
            , TextView subtitleText
            , ImageView iconImage
            , TextView descriptionText
    ) {
        super(localFieldCount, root, mAbstractUserRankBindingImpl);

        this.titleText = titleText;
        this.backgroundImage = backgroundImage;
        this.subtitleText = subtitleText;
        this.iconImage = iconImage;
        this.descriptionText = descriptionText;

    }

}

/*
 * Base binding for the rank-info header. It stores the six views that UserRankInfoBinding casts
 * out of its bindings array and the view model that subclass binds from. That subclass passes 1 as
 * the int to ViewDataBinding, matching its single observed LiveData.
 */
package com.norvinor.website.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvinor.website.ui.viewmodel.UserRankInfoViewModel;

public abstract class AbstractUserRankInfoBinding extends ViewDataBinding {

    // binding objects
    @NonNull
    public final ImageView backgroundImage;
    @NonNull
    public final TextView rankActionText;
    @NonNull
    public final TextView rankHintText;
    @NonNull
    public final TextView rankExplainText;
    @NonNull
    public final ImageView rankIconImage;
    @NonNull
    public final TextView rankNameText;
    /**
     * Assigned by UserRankInfoBinding.setViewModel. executeBindings reads it once per pass, so a
     * null value leaves every bound text and visibility at its default.
     */
    protected UserRankInfoViewModel viewModel;



    protected AbstractUserRankInfoBinding(android.databinding.DataBindingComponent localFieldCount, View root, int mAbstractUserRankInfoBindingImpl
            , ImageView backgroundImage
            , TextView rankActionText
            , TextView rankHintText
            , TextView rankExplainText
            , ImageView rankIconImage
            , TextView rankNameText
    ) {
        super(localFieldCount, root, mAbstractUserRankInfoBindingImpl);

        this.backgroundImage = backgroundImage;
        this.rankActionText = rankActionText;
        this.rankHintText = rankHintText;
        this.rankExplainText = rankExplainText;
        this.rankIconImage = rankIconImage;
        this.rankNameText = rankNameText;

    }

}

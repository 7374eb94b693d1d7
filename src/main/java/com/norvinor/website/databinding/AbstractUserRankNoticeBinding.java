/*
 * Base binding for a rank notice line, storing its text and icon views and the view model that
 * UserRankNoticeBinding reads. That subclass passes 0 as the int to ViewDataBinding because it
 * observes no LiveData.
 */
package com.norvinor.website.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvinor.website.ui.viewmodel.UserRankNoticeViewModel;

public abstract class AbstractUserRankNoticeBinding extends ViewDataBinding {

    // binding objects
    @NonNull
    public final TextView noticeText;
    @NonNull
    public final ImageView noticeIcon;
    /**
     * Set in UserRankNoticeBinding.setViewModel.
     */
    protected UserRankNoticeViewModel viewModel;



    protected AbstractUserRankNoticeBinding(android.databinding.DataBindingComponent localFieldCount, View root, int mAbstractUserRankNoticeBindingImpl
            , TextView noticeText
            , ImageView noticeIcon
    ) {
        super(localFieldCount, root, mAbstractUserRankNoticeBindingImpl);

        this.noticeText = noticeText;
        this.noticeIcon = noticeIcon;

    }

}

/*
 * Base binding for one reward-record row. It stores the six views that a subclass casts out of its
 * mapped bindings array, and it holds the view model that the subclass reads when it binds. The
 * subclass creates the views, passes them up through the constructor and fills them in; this class
 * only keeps them.
 */
package com.norvinor.website.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvinor.website.ui.viewmodel.TopicRewardRecordViewModel;

public abstract class AbstractTopicRewardRecordBinding extends ViewDataBinding {

    // binding objects
    @NonNull
    public final ImageView avatarImage;
    @NonNull
    public final LinearLayout rewardLayout;
    @NonNull
    public final RelativeLayout infoLayout;
    @NonNull
    public final TextView explainText;
    @NonNull
    public final TextView honorNameText;
    @NonNull
    public final TextView nicknameText;
    /**
     * Set by TopicRewardRecordBinding.setViewModel and read back at the start of its
     * executeBindings. It stays null until a view model is set.
     */
    protected TopicRewardRecordViewModel viewModel;



    protected AbstractTopicRewardRecordBinding(android.databinding.DataBindingComponent localFieldCount, View root, int mAbstractTopicRewardRecordBindingImpl
            , ImageView avatarImage
            , LinearLayout rewardLayout
            , RelativeLayout infoLayout
            , TextView explainText
            , TextView honorNameText
            , TextView nicknameText
    ) {
        super(localFieldCount, root, mAbstractTopicRewardRecordBindingImpl);

        this.avatarImage = avatarImage;
        this.rewardLayout = rewardLayout;
        this.infoLayout = infoLayout;
        this.explainText = explainText;
        this.honorNameText = honorNameText;
        this.nicknameText = nicknameText;

    }

}

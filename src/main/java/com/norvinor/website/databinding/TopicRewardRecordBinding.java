/*
 * Fills one reward-record row from a TopicRewardRecordViewModel: the avatar, the divider
 * visibility and four texts taken from the view model's entity. Nothing here is observed, so the
 * only triggers are setViewModel (bit 0x1) and invalidateAll (bit 0x2). Either one makes
 * executeBindings re-read the entity and rewrite every bound view.
 */
package com.norvinor.website.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvinor.website.R;
import com.norvinor.website.data.entity.TopicRewardRecordEntity;
import com.norvinor.website.ui.viewmodel.ImageBindings;
import com.norvinor.website.ui.viewmodel.TopicRewardRecordViewModel;

public class TopicRewardRecordBinding extends AbstractTopicRewardRecordBinding{

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray viewsWithIds;
    static {
        // infoLayout and rewardLayout are found by resource id rather than by tag, and mapBindings
        // places them at indices 7 and 8 of the nine-slot array.
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.infoLayout, 7);
        viewsWithIds.put(R.id.rewardLayout, 8);
    }


    @NonNull
    private final LinearLayout rootLayout;

    @NonNull
    private final View avatarDivider;

    @NonNull
    private final TextView amountText;






    public TopicRewardRecordBinding(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Nine slots: 0 root, 1 divider, 2 avatar, 3 nickname, 4 honor name, 5 explain, 6 amount,
        // and 7 and 8 for the two id-mapped layouts.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, includes, viewsWithIds));

    }

    private TopicRewardRecordBinding(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 0 as the int to the base class, matching onFieldChange, which never reports a
        // change.
        super(bindingComponent, root, 0
                , (ImageView) bindings[2]
                , (LinearLayout) bindings[8]
                , (RelativeLayout) bindings[7]
                , (TextView) bindings[5]
                , (TextView) bindings[4]
                , (TextView) bindings[3]
        );

        avatarImage.setTag(null);

        rootLayout = (LinearLayout) bindings[0];
        rootLayout.setTag(null);

        avatarDivider = (View) bindings[1];
        avatarDivider.setTag(null);
        amountText = (TextView) bindings[6];
        amountText.setTag(null);
        explainText.setTag(null);
        honorNameText.setTag(null);
        nicknameText.setTag(null);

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
            // Resets the flags to 0x2 alone. executeBindings tests 0x3, so this still rebinds
            // every view.
            mDirtyFlags = 0x2L;
        }

       requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Any id other than 10 returns false without touching the binding.
        if (10 == variableId) {
            setViewModel((TopicRewardRecordViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }







    /**
     * Initialized before the constructor body runs, then replaced by invalidateAll at its end.
     * executeBindings reads and clears it under the object's lock.
     */
    private long mDirtyFlags = -1L;
    public void setViewModel(@Nullable TopicRewardRecordViewModel viewModel) {
        this.viewModel = viewModel;

        // dirty fields
        synchronized (this) {
            // Bit 0x1 alone is enough for executeBindings to re-read the new view model.
            mDirtyFlags |= 0x1L;
        }

        notifyPropertyChanged(10);

        super.requestRebind();
    }

    @Override
    protected void executeBindings() {

        long dirtyFlags;
        synchronized (this) {
            // Copied and cleared under the lock, so bits set during binding are kept for the next
            // pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        TopicRewardRecordEntity entity = null;
        String amount = null;
        String explain = null;
        String honorName = null;
        String nickname = null;
        int dividerVisibility = 0;

        String avatar = null;
        TopicRewardRecordViewModel viewModel = this.viewModel;


        if((dirtyFlags & 0x3L) != 0) {

            if(viewModel != null) {
                entity = viewModel.entity();
                // With a null view model, dividerVisibility keeps its default 0, which is
                // View.VISIBLE, and every text and the avatar URL stay null.
                dividerVisibility = viewModel.getDividerVisibility();
            }

            if(entity != null) {
                nickname = entity.getNickname();
                explain = entity.getExplain();
                honorName = entity.getHonorName();
                amount = entity.getAmount();
                avatar = entity.getAvatar();
            }
        }

        // start of binding call
        if((dirtyFlags & 0x3L) != 0) {
            // Every bound view is rewritten on each pass, because both dirty bits share one 0x3
            // test.
            ImageBindings.loadPlaceholderImage(this.avatarImage, avatar);
            this.avatarDivider.setVisibility(dividerVisibility);
            android.databinding.adapters.TextViewBindingAdapter.setText( this.amountText, amount);
            android.databinding.adapters.TextViewBindingAdapter.setText( this.explainText, explain);
            android.databinding.adapters.TextViewBindingAdapter.setText( this.honorNameText, honorName);
            android.databinding.adapters.TextViewBindingAdapter.setText( this.nicknameText, nickname);
        }

    }

    @Override
    protected boolean onFieldChange(int arg0, Object o, int arg2) {
        // Returns false for every field, since this binding was given 0 observed fields.
        return false;
    }
}

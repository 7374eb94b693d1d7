/*
 * Hosts the favorite-subjects screen: initViews whitens the page state layout's background if
 * present and hands the root view to a FavoriteSubjectView, and onResume asks it to reload each
 * time the fragment resumes.
 */
package com.norvinor.website.ui.fragment;

import android.graphics.Color;
import android.view.View;

import com.norvinor.website.ui.content.FavoriteSubjectView;
import com.norvinor.website.util.ui.activity.BaseActivity;
import com.norvinor.website.util.ui.activity.BaseFragment;
import com.leto.game.fcm.R;

public class FavSubjectFragment extends BaseFragment {

    private BaseActivity activity;
    private FavoriteSubjectView presenter;

    @Override
    public void initViews(View rootView) {
        this.activity = (BaseActivity) getActivity();
        View view = rootView.findViewById(R.id.pageStateLayout);
        if (view != null) view.setBackgroundColor(Color.WHITE);
        presenter = new FavoriteSubjectView(this.activity,rootView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // presenter is null until initViews runs, so a resume before that skips the reload.
        if (presenter != null) {
            presenter.reload();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.content_fav_subject;
    }
}

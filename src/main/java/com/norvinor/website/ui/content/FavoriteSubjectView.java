/*
 * Reuses the search list's paging and empty view, but asks for the signed-in user's favourites
 * instead of a keyword search.
 */
package com.norvinor.website.ui.content;

import android.view.View;

import com.norvinor.core.widget.EmptyView;
import com.norvinor.website.data.entity.SubjectListEntity;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.util.ui.activity.BaseActivity;
import com.vallavan.lib.minigame.R;

import com.lzy.okgo.request.PostRequest;

/**
 * Paged list of the subjects the user has collected (the favourites tab of the subject screen and
 * the favourite-subject page); nothing loads until loadPage or reload. It has no keyword field.
 */
public class FavoriteSubjectView extends SubjectSearchView {

    public FavoriteSubjectView(BaseActivity activity, View rootView){
        // Passes null for the keyword field. putParams below replaces the search list's version,
        // which is the one that reads that field.
        super(activity, rootView, null);
        ((EmptyView) rootView.findViewById(R.id.emptyView)).setText("还没有收藏专题");
    }

    @Override
    protected void putParams(PostRequest<SubjectListEntity> request,int page){
        // The same three parameters go with every page, and the user id is read from
        // AppPreferences at request time.
        request.params("Sort","Favorite");
        request.params("Page",page);
        request.params("UserId",AppPreferences.getUserIdentifier());
    }
}

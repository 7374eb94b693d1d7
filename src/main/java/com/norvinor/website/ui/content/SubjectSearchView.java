/*
 * Turns the hot subject list into a keyword search by replacing its request parameters. It also
 * exposes the list's protected loading and theming steps to the screens that hold it.
 */
package com.norvinor.website.ui.content;

import android.view.View;
import android.widget.EditText;

import com.norvinor.website.data.entity.SubjectListEntity;
import com.norvinor.website.util.ui.activity.BaseActivity;

import com.lzy.okgo.request.PostRequest;

/**
 * Paged list of the newest subjects, filtered by the keyword field (the search tab of the subject
 * screen); nothing loads until loadPage or reload. The hot list's paging, sorted as "New".
 */
public class SubjectSearchView extends HotSubjectList {
    /**
     * Kept here because putParams reads it on every request.
     */
    private final EditText keywordInput;

    public SubjectSearchView(BaseActivity activity, View rootView, EditText editText){
        super(activity, rootView, editText);
        this.keywordInput=editText;
    }

    @Override
    protected void putParams(PostRequest<SubjectListEntity> request,int page){
        request.params("Sort","New");
        request.params("Page",page);
        // The text is read as each page is requested, so paging uses whatever keyword is in the
        // field at that moment; an empty field sends an empty Key.
        request.params("Key",keywordInput.getText().toString());
    }

    /**
     * These public methods only delegate to the protected steps of HotSubjectList.
     */
    public void updateProgressColor(){
        applyTheme();
    }

    public void loadPage(int page,boolean isRefresh){
        loadSubjects(page,isRefresh);
    }

    public void reload() {
        reloadOrHideEmpty();
    }
}

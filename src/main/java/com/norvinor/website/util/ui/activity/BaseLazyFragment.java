/*
 * Defers data loading until the fragment's view exists and its user-visible hint is true. The
 * check runs in onActivityCreated and on every setUserVisibleHint. onLazyLoad runs once per view
 * lifetime unless shouldRetryLazyLoad asks for another attempt, and onLazyStop runs whenever the
 * fragment is hidden after a load. Both flags reset in onDestroyView, so a recreated view loads
 * again.
 */
package com.norvinor.website.util.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * @description: 懒加载fragment
 */
public abstract class BaseLazyFragment extends BaseFragment {

    /**
     * viewInflated spans onCreateView to onDestroyView. dataLoaded becomes true after a load that
     * needs no retry.
     */
    private boolean viewInflated = false, dataLoaded = false;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onPrepare();
        // A visibility hint that arrives before the view exists is dropped, so this call covers a
        // fragment that is already visible when its activity is created.
        dispatchLazyLoad();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        viewInflated = true;
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewInflated = false;
        dataLoaded = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        dispatchLazyLoad();
    }

    /**
     * Example: visible and not yet loaded calls onLazyLoad, and with no retry dataLoaded becomes
     * true. When hidden, onLazyStop runs. When shown again nothing reloads, because dataLoaded
     * stays true.
     */
    private void dispatchLazyLoad() {
        if (!viewInflated)
            return;
        if (getUserVisibleHint()) {
            if (!dataLoaded) {
                onLazyLoad();
            }
            // If a retry is wanted, dataLoaded stays false and the next visible dispatch calls
            // onLazyLoad again.
            if (!shouldRetryLazyLoad()) {
                dataLoaded = true;
            }
        } else {
            if (dataLoaded) {
                onLazyStop();
            }
        }
    }

    protected void onLazyStop() {
    }

    /**
     * Returns a boxed Boolean, so a null return would throw on unboxing in dispatchLazyLoad.
     */
    protected Boolean shouldRetryLazyLoad() {
        return false;
    }

    public abstract void onLazyLoad();

    public void onPrepare() {
    }
}

/*
 * Base fragment that inflates getLayoutId() in onCreateView and, in onViewCreated, stores the
 * activity context, registers a broadcast helper once and then calls the subclass's initViews.
 * Broadcasts for a fixed list of codes reach notifyBroadcast, which ignores them unless
 * overridden, and the helper is unregistered in onDestroy. A host activity implementing
 * FragmentBackPressListener is held from onAttach to onDetach. ImmersionBar status-bar fonts are
 * applied before inflation and again when the fragment becomes visible, if a subclass enables
 * them. Fragments can also be launched inside ContainerEmptyActivity by class or class name.
 */
package com.norvinor.website.util.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvinor.website.ui.activity.ContainerEmptyActivity;
import com.norvinor.website.util.broadcast.BroadcastActions;
import com.norvinor.website.util.broadcast.BroadcastListener;
import com.norvinor.website.util.ui.ViewHelper2;
import com.gyf.immersionbar.ImmersionBar;

/**
 * @description: 基础的Fragment
 */
public abstract class BaseFragment extends Fragment implements BroadcastListener {

    protected View rootView;
    public Context activityContext;
    /**
     * Created once per fragment instance, so it outlives a view being recreated. It is
     * unregistered only in onDestroy.
     */
    private BroadcastActions messageHelper;
    /**
     * True from onViewCreated until onDestroyView.
     */
    private boolean viewCreated = false;
    protected FragmentBackPressListener backPressListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentBackPressListener) {
            this.backPressListener = (FragmentBackPressListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Does nothing unless a subclass makes isImmersionBarEnabled return true.
        applyStatusBarFont();
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    private void cancelMessageHelper() {
        if (this.messageHelper != null) {
            this.messageHelper.unregister();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // messageHelper is still null if no view was ever created, which is why the helper checks
        // for null.
        cancelMessageHelper();
    }

    @Override
    public void onDestroyView() {
        this.viewCreated = false;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.backPressListener = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Before this runs activityContext is null, so startContainerFragment must not be called
        // earlier.
        this.activityContext = getActivity();
        viewCreated = true;
        // The broadcast listener is registered before initViews, and super.onViewCreated runs
        // last.
        initMessageHelper();
        initViews(view);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void notifyBroadcast(Message msg) {
    }

    /**
     * The fragment's view; throws IllegalStateException when it has none (before onCreateView or
     * after onDestroyView).
     */
    @NonNull
    public final View requireView() {
        View view = getView();
        if (view == null) {
            throw new IllegalStateException("Fragment " + this + " did not return a View from onCreateView() or this was called before onCreateView().");
        }
        return view;
    }

    /**
     * 是否已创建UI界面
     */
    public boolean isViewCreated() {
        // Also requires isAdded, so it is false once the fragment is detached, even if the flag
        // was not reset.
        return isAdded() && viewCreated;
    }

    /**
     * Uses reflection and needs an accessible no-argument constructor. Instantiation or access
     * failures are printed and yield null. The unchecked cast to T fails at the caller if the
     * class does not match.
     */
    public static <T extends Fragment> T createFragment(Class clazz, Bundle params) {
        T fragment = null;
        try {
            fragment = (T) clazz.newInstance();
            fragment.setArguments(params);
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return fragment;
    }

    /**
     * 初始化消息帮助类
     */
    public void initMessageHelper() {
        if (messageHelper == null) {
            // Subscribes to the fixed list of codes given here. Deliveries go to notifyBroadcast
            // on this fragment.
            messageHelper = new BroadcastActions(getActivity(), new int[]{1, 2, 5, 7, 8, 10, 11, 12, 13, 14, 15, 16});
            messageHelper.setListener(this);
        }
    }

    /**
     * 显示空页面
     */
    protected void showEmptyView(String errorMsg, boolean summaryError, View.OnClickListener clickListener) {
        // Returns silently when there is no view yet or any more.
        if (getView() == null)
            return;
        ViewHelper2.setTitleBar(getView(), errorMsg, summaryError, false);
        ViewHelper2.setLeftClickListener(getView(), clickListener);
    }

    /**
     * 显示图标消息
     */
    protected void showIconAction(@DrawableRes int iconResId, View.OnClickListener clickListener) {
        ViewHelper2.setRightIcon2(getView(), iconResId);
        ViewHelper2.setRightClickListener(getView(), clickListener);
    }

    public void startContainerFragment(Class<? extends Fragment> clazz) {
        startContainerFragment(clazz, null);
    }

    /**
     * getName yields the binary name, which is what the String overload passes on.
     */
    public void startContainerFragment(Class<? extends Fragment> clazz, @Nullable Bundle bundle) {
        String className = clazz.getName();
        startContainerFragment(className, bundle);
    }

    public void startContainerFragment(String className, @Nullable Bundle bundle) {
        // Uses the context stored in onViewCreated, so this is null if called before that.
        ContainerEmptyActivity.Companion.launchWithName(this.activityContext, className, bundle);
    }

    /**
     * Both hooks default to false, so no ImmersionBar call is made unless a subclass overrides
     * them.
     */
    protected boolean isStatusBarDarkFont() {
        return false;
    }

    protected boolean isImmersionBarEnabled() {
        return false;
    }

    private void applyStatusBarFont() {
        if (isImmersionBarEnabled()) {
            ImmersionBar.with(this)
                    .statusBarDarkFont(isStatusBarDarkFont())
                    .init();
        }
    }

    public boolean interceptBackPress() {
        return false;
    }

    public interface FragmentBackPressListener {

        void onFragmentBackPressed();
    }

    public abstract void initViews(View rootView);

    public abstract int getLayoutId();

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reapplies the status-bar font only when the view exists and the fragment is becoming
        // visible.
        if (isViewCreated()) {
            if (isVisibleToUser) {
                applyStatusBarFont();
            }
        }
    }
}

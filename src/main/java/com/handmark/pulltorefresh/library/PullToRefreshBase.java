/*
 * Stand-in for Android-PullToRefresh's PullToRefreshBase (com.handmark.pulltorefresh.library, not
 * on Maven Central): a vertical layout around a scrollable view; pulling down at its top or up at
 * its end past a threshold and letting go calls the OnRefreshListener2 for that direction, with a
 * header/footer label showing the pull, release and refreshing texts (ILoadingLayout) until
 * onRefreshComplete().
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Says which edges may be pulled. MANUAL_REFRESH_ONLY reports a footer, but
     * permitsPullToRefresh is false for it, so no gesture ever starts.
     */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY;

        boolean permitsPullToRefresh() {
            return !(this == DISABLED || this == MANUAL_REFRESH_ONLY);
        }

        boolean showHeaderLoadingLayout() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean showFooterLoadingLayout() {
            return this == PULL_FROM_END || this == BOTH || this == MANUAL_REFRESH_ONLY;
        }
    }

    /**
     * One callback for either direction.
     */
    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Separate callbacks; startRefreshing picks one by the direction of the pull.
     */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Finger travel is divided by this: a 200 px drag gives a pull distance of 100 px.
     */
    private static final float FRICTION = 2.0f;

    private Mode mMode = Mode.PULL_FROM_START;
    private final T mRefreshableView;
    private final TextView mHeaderLayout;
    private final TextView mFooterLayout;
    /**
     * Default texts for pull, release and refreshing, replaceable through getLoadingLayoutProxy.
     */
    private final LoadingLabels mHeaderLabels = new LoadingLabels("下拉刷新", "松开刷新", "正在加载...");
    private final LoadingLabels mFooterLabels = new LoadingLabels("上拉加载", "松开加载", "正在加载...");
    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;

    /**
     * The smallest move, in pixels, that counts as a drag rather than a tap.
     */
    private final int mTouchSlop;
    /**
     * The pull distance that arms a refresh, and the height held while refreshing: 56 dp, which is
     * 168 px at density 3.
     */
    private final int mThreshold;
    private boolean mIsBeingDragged;
    /**
     * While true, both touch handlers return false, so no new pull starts until onRefreshComplete.
     */
    private boolean mRefreshing;
    private boolean mPullingFromStart;
    /**
     * The down point. pullDistance always measures from here, so travel within the slop counts
     * toward the pull.
     */
    private float mInitialMotionY;
    private float mLastMotionY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mThreshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics());
        // Header and footer start at height 0, so they are hidden. The refreshable view takes all
        // remaining height through weight 1.
        mHeaderLayout = createLoadingView(context);
        mFooterLayout = createLoadingView(context);
        // Called inside this constructor, before any subclass field initializers run, so an
        // override must not depend on them.
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mFooterLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    private TextView createLoadingView(Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final Mode getMode() {
        return mMode;
    }

    /**
     * Changing the mode during a refresh leaves the shown header or footer in place; otherwise
     * both collapse.
     */
    public final void setMode(Mode mode) {
        if (mode != mMode) {
            mMode = mode;
            if (!mRefreshing) resetLoadingViews();
        }
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    /**
     * The two listener kinds exclude each other: setting one clears the other.
     */
    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
        mOnRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
        mOnRefreshListener = null;
    }

    /** The labels of both the header and the footer. */
    public final ILoadingLayout getLoadingLayoutProxy() {
        return new ILoadingLayout() {
            @Override
            public void setFooterPullLabel(CharSequence label) {
                mFooterLabels.pull = label;
            }

            @Override
            public void setFooterReleaseLabel(CharSequence label) {
                mFooterLabels.release = label;
            }

            @Override
            public void setHeaderPullLabel(CharSequence label) {
                mHeaderLabels.pull = label;
            }

            @Override
            public void setHeaderReleaseLabel(CharSequence label) {
                mHeaderLabels.release = label;
            }

            @Override
            public void setLastUpdatedLabel(CharSequence label) {
                // no last-updated line in this layout
            }

            @Override
            public void setLoadingDrawable(Drawable drawable) {
                mHeaderLayout.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                mFooterLayout.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }

            @Override
            public void setPullLabel(CharSequence label) {
                mHeaderLabels.pull = label;
                mFooterLabels.pull = label;
            }

            @Override
            public void setRefreshingLabel(CharSequence label) {
                mHeaderLabels.refreshing = label;
                mFooterLabels.refreshing = label;
            }

            @Override
            public void setReleaseLabel(CharSequence label) {
                mHeaderLabels.release = label;
                mFooterLabels.release = label;
            }
        };
    }

    /** Ends the refreshing state: the header/footer goes away. */
    public final void onRefreshComplete() {
        mRefreshing = false;
        resetLoadingViews();
    }

    private void resetLoadingViews() {
        setLoadingHeight(mHeaderLayout, 0);
        setLoadingHeight(mFooterLayout, 0);
    }

    private static void setLoadingHeight(View view, int height) {
        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        // Relayouts only when the height changes, since pullEvent calls this on every move.
        if (lp.height != height) {
            lp.height = height;
            view.setLayoutParams(lp);
        }
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning true takes the gesture from the child view, and the rest of the gesture goes
        // to onTouchEvent.
        if (!mMode.permitsPullToRefresh() || mRefreshing) return false;
        final int action = event.getAction();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mIsBeingDragged = false;
            return false;
        }
        // Once a drag has started, keep intercepting without testing again.
        if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) return true;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionY = mInitialMotionY = event.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // mLastMotionY stays at the down point until a drag starts, so this is total
                // travel. Example: with a slop of 24 px, a 30 px downward move with the list at
                // its top starts a header pull.
                final float diff = event.getY() - mLastMotionY;
                if (Math.abs(diff) > mTouchSlop) {
                    // Positive diff means the finger moved down, which pulls the header; the
                    // subclass must report that the start is reached.
                    if (mMode.showHeaderLoadingLayout() && diff >= 1f && isReadyForPullStart()) {
                        mLastMotionY = event.getY();
                        mIsBeingDragged = true;
                        mPullingFromStart = true;
                    } else if (mMode.showFooterLoadingLayout() && diff <= -1f && isReadyForPullEnd()) {
                        mLastMotionY = event.getY();
                        mIsBeingDragged = true;
                        mPullingFromStart = false;
                    }
                }
                break;
            default:
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (!mMode.permitsPullToRefresh() || mRefreshing) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Declining DOWN means a pull always begins through onInterceptTouchEvent while a
                // child holds the gesture.
                return false;
            case MotionEvent.ACTION_MOVE:
                if (mIsBeingDragged) {
                    mLastMotionY = event.getY();
                    pullEvent();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    // Releasing at or past the threshold starts a refresh; a shorter pull
                    // collapses back. At 168 px and FRICTION 2, that takes 336 px of finger
                    // travel.
                    if (pullDistance() >= mThreshold) {
                        startRefreshing(mPullingFromStart);
                    } else {
                        resetLoadingViews();
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    private int pullDistance() {
        // The sign is flipped for footer pulls so that moving away from the edge is positive.
        // Moving back past the start clamps to 0.
        float distance = mPullingFromStart ? mLastMotionY - mInitialMotionY : mInitialMotionY - mLastMotionY;
        return Math.max(0, Math.round(distance / FRICTION));
    }

    private void pullEvent() {
        int distance = pullDistance();
        TextView view = mPullingFromStart ? mHeaderLayout : mFooterLayout;
        LoadingLabels labels = mPullingFromStart ? mHeaderLabels : mFooterLabels;
        // The text switches to the release label once the pull reaches the threshold, and the
        // header or footer grows with the finger.
        view.setText(distance >= mThreshold ? labels.release : labels.pull);
        setLoadingHeight(view, distance);
    }

    private void startRefreshing(boolean fromStart) {
        // Set before the listener runs, so touches are ignored until onRefreshComplete. A listener
        // that completes synchronously ends the refresh correctly.
        mRefreshing = true;
        TextView view = fromStart ? mHeaderLayout : mFooterLayout;
        view.setText((fromStart ? mHeaderLabels : mFooterLabels).refreshing);
        setLoadingHeight(view, mThreshold);
        // OnRefreshListener fires for both directions; only one kind of listener can be set at a
        // time.
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        } else if (mOnRefreshListener2 != null) {
            if (fromStart) {
                mOnRefreshListener2.onPullDownToRefresh(this);
            } else {
                mOnRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    /**
     * Mutable texts for one side, read each time a label is shown.
     */
    private static final class LoadingLabels {
        CharSequence pull;
        CharSequence release;
        CharSequence refreshing;

        LoadingLabels(CharSequence pull, CharSequence release, CharSequence refreshing) {
            this.pull = pull;
            this.release = release;
            this.refreshing = refreshing;
        }
    }
}

/*
 * Implementations keep these texts and show them at the next state change. PullToRefreshBase's
 * getLoadingLayoutProxy writes the general setters to both header and footer, and the Header and
 * Footer setters to one side only.
 */
package com.handmark.pulltorefresh.library;

import android.graphics.drawable.Drawable;

/**
 * Setters for pull-to-refresh texts and icon; header and footer labels are set apart from the
 * general pull, release and refreshing labels.
 */
public interface ILoadingLayout {
    void setFooterPullLabel(CharSequence charSequence);

    void setFooterReleaseLabel(CharSequence charSequence);

    void setHeaderPullLabel(CharSequence charSequence);

    void setHeaderReleaseLabel(CharSequence charSequence);

    void setLastUpdatedLabel(CharSequence charSequence);

    void setLoadingDrawable(Drawable drawable);

    void setPullLabel(CharSequence charSequence);

    void setRefreshingLabel(CharSequence charSequence);

    void setReleaseLabel(CharSequence charSequence);
}

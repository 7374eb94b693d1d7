package com.norvinor.website.ui.widget;

import android.support.v7.widget.LinearSnapHelper;

/**
 * Snaps a horizontal list so that the item nearest the middle settles in the middle.
 */
public class CenterSnapHelper extends LinearSnapHelper {
}

/*
 * Names the five display states a page widget can be in.
 */
package com.norvinor.website.ui.widget.page

public enum class PageState {
    STATE_PLACEHOLDER,
    STATE_LOADING,
    STATE_ERROR,
    STATE_EMPTY,
    STATE_SUCCESS
}

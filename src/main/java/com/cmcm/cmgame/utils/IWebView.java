/*
 * A single method, so any web view type can be driven by URL.
 */
package com.cmcm.cmgame.utils;

/**
 * The game page's web view, as the first-packet loader drives it.
 */
public interface IWebView {
    void loadUrl(String url);
}

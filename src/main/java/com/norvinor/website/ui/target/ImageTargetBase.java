/*
 * Base for Glide file targets that must remember their source url. It is fixed at construction,
 * and the file callbacks are left to subclasses.
 */
package com.norvinor.website.ui.target;

import com.bumptech.glide.request.target.CustomTarget;

import java.io.File;

/**
 * Glide target for a downloaded image file; it keeps the address the file was downloaded from.
 */
public abstract class ImageTargetBase extends CustomTarget<File> {

    private final String url;

    public ImageTargetBase(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}

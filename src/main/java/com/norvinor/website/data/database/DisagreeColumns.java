package com.norvinor.website.data.database;

import android.net.Uri;
import android.provider.BaseColumns;

interface DisagreeColumns extends BaseColumns {

    /**
     * Calls to the content resolver with this URI go to whichever provider is registered for the
     * com.norvinor.website authority.
     */
    public static final Uri DISAGREE_URI = Uri.parse("content://com.norvinor.website/disagree");

}

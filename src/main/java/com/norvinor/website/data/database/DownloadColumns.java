package com.norvinor.website.data.database;

import android.net.Uri;
import android.provider.BaseColumns;

public interface DownloadColumns extends BaseColumns {
    /**
     * The URI uses the same com.norvinor.website authority as DISAGREE_URI, with the download path.
     */
    public static final Uri DOWNLOAD_URI = Uri.parse("content://com.norvinor.website/download");

}

/*
 * Declares the newfav content URI that FavoriteDao inserts into, deletes from and queries.
 */
package com.norvinor.website.data.database;

import android.net.Uri;
import android.provider.BaseColumns;

public interface NewFavoriteContract extends BaseColumns {

    Uri newFavoriteUri = Uri.parse("content://com.norvinor.website/newfav");

}

/*
 * Holds the content URI of the fav path, read by FavoriteAppDao; BaseColumns adds the standard _ID
 * and _COUNT names.
 */
package com.norvinor.website.data.database;

import android.net.Uri;
import android.provider.BaseColumns;

 interface FavoriteContract extends BaseColumns {
    Uri favoriteUri = Uri.parse("content://com.norvinor.website/fav");
}

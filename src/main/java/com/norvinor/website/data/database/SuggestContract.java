/*
 * Declares the suggest content URI used by SuggestDao; package-private, so only this package can
 * reach it.
 */
package com.norvinor.website.data.database;

import android.net.Uri;
import android.provider.BaseColumns;

 interface SuggestContract extends BaseColumns {

    Uri suggestUri = Uri.parse("content://com.norvinor.website/suggest") ;

}

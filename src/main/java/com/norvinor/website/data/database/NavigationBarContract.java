/*
 * Declares the content URI for the new_navigationbar path of the app's provider; the interface
 * holds nothing else.
 */
package com.norvinor.website.data.database;

import android.net.Uri;

public interface NavigationBarContract {

    Uri navigationBarUri = Uri.parse("content://com.norvinor.website/new_navigationbar");

}

/*
 * Single-method callback that delivers one UserItem to onUser.
 */
package com.chinalwb.are.callback;

import com.chinalwb.are.model.UserItem;

public interface UserCallback {
    void onUser(UserItem userItem);
}

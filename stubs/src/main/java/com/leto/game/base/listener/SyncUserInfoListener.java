/*
 * Stand-in for the Leto mini-game platform SDK (com.leto.game.base, not on Maven Central), a plain
 * host-program stand-in. What an account sync answers.
 */
package com.leto.game.base.listener;

import com.leto.game.base.bean.LoginResultBean;

public interface SyncUserInfoListener {
    void onSuccess(LoginResultBean data);

    void onFail(String code, String message);
}

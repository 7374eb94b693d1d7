/*
 * Stand-in for the Leto mini-game platform SDK (com.leto.game.base, not on Maven Central), a plain
 * host-program stand-in. The platform account a sync answers with.
 */
package com.leto.game.base.bean;

public class LoginResultBean {
    private String mem_id;
    private String user_token;

    public String getMem_id() {
        return mem_id;
    }

    public void setMem_id(String memId) {
        this.mem_id = memId;
    }

    public String getUser_token() {
        return user_token;
    }

    public void setUser_token(String userToken) {
        this.user_token = userToken;
    }
}

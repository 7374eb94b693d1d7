/*
 * Read-only pair of the status block, where ret 0 marks success, and the user it returned.
 */
package com.cmcm.cmgame.bean;

/**
 * Answer of the tourist and auth logins.
 */
public class LoginInfoBean {

    private RespCommon respCommon;
    private UserInfoBean userInfo;

    public RespCommon getRespCommon() {
        return respCommon;
    }

    public UserInfoBean getUserInfo() {
        return userInfo;
    }
}

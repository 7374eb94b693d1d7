package com.cmcm.cmgame.account;

import com.cmcm.cmgame.utils.AppContext;

/**
 * 账号相关的API地址.
 */
public interface ApiUrls {

    // 游客登录地址.
    String TOURIST_LOGIN_URL = AppContext.getBaseUrl() + "/xyx_sdk/user/tourist_login";

    // 刷新token的Url.
    String REFRESH_TOKEN_URL = AppContext.getBaseUrl() + "/xyx_sdk/user/refresh_token";

    // 鉴权登录的Url.
    String AUTH_LOGIN_URL = AppContext.getBaseUrl() + "/xyx_sdk/user/auth_login";

}

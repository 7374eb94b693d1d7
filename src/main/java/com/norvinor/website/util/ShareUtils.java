/*
 * Maps a share target to a display label: QZONE gives QQ, SINA gives 新浪, all three WeChat targets
 * give 微信, and any other target gives its enum name.
 */
package com.norvinor.website.util;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareUtils {

    public static String getShareMediaName(SHARE_MEDIA shareMedia){
        switch (shareMedia){

            case QZONE:
                return "QQ";
            case SINA:
                return "新浪";
            case WEIXIN:
            case WEIXIN_CIRCLE:
            case WEIXIN_FAVORITE:
                return "微信";
            default:
                return shareMedia.name();
        }
    }
}

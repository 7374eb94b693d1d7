/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize, not on Maven Central), a plain stand-in:
 * nothing is sent to another app. The share / sign-in platforms.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN("com.tencent.mm", "微信"),
    WEIXIN_CIRCLE("com.tencent.mm", "微信朋友圈"),
    WEIXIN_FAVORITE("com.tencent.mm", "微信收藏"),
    QQ("com.tencent.mobileqq", "QQ"),
    QZONE("com.tencent.mobileqq", "QQ空间"),
    SINA("com.sina.weibo", "新浪微博"),
    SMS(null, "短信"),
    EMAIL(null, "邮件"),
    YNOTE("com.youdao.note", "有道云笔记"),
    EVERNOTE("com.evernote", "印象笔记"),
    GOOGLEPLUS("com.google.android.apps.plus", "Google+"),
    FOURSQUARE("com.joelapenna.foursquared", "Foursquare"),
    FLICKR("com.yahoo.mobile.client.android.flickr", "Flickr"),
    INSTAGRAM("com.instagram.android", "Instagram"),
    PINTEREST("com.pinterest", "Pinterest"),
    POCKET("com.ideashower.readitlater.pro", "Pocket"),
    TUMBLR("com.tumblr", "Tumblr"),
    LINKEDIN("com.linkedin.android", "LinkedIn"),
    LAIWANG("com.alibaba.android.babylon", "来往"),
    LAIWANG_DYNAMIC("com.alibaba.android.babylon", "来往动态"),
    YIXIN("im.yixin", "易信"),
    YIXIN_CIRCLE("im.yixin", "易信朋友圈"),
    KAKAO("com.kakao.talk", "KakaoTalk"),
    DOUBAN("com.douban.frodo", "豆瓣"),
    MORE(null, "更多");

    private final String packageName;
    private final String showWord;

    SHARE_MEDIA(String packageName, String showWord) {
        this.packageName = packageName;
        this.showWord = showWord;
    }

    /** The package of the platform's app, or null when the system serves it. */
    public String getPackageName() {
        return packageName;
    }

    public String getShowWord() {
        return showWord;
    }

    public String getName() {
        return name().toLowerCase();
    }
}

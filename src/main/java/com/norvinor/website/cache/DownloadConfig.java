package com.norvinor.website.cache;

import java.util.ArrayList;

/**
 * HTTP请求接口参数
 */
public class DownloadConfig {
    // 是否输出调试信息
    private boolean debug = false;
    // 连接代理设置
    private boolean allowProxy = true;
    // 是否自定义浏览器信息
    private String userAgent = "";
    // 设置调试标识
    private String tag = "Http";
    // 连接时长
    private int connectTimeout = 10;
    /**
     * Timeouts are in seconds and take effect only through setConfig.
     */
    private int writeTimeout =  10;
    private int readTimeout = 30;

    public DownloadConfig() {
        new ArrayList<>();
    }

    public void setAllowProxy(boolean enable) {
        allowProxy = enable;
    }

    public void setDebug(boolean enable) {
        debug = enable;
    }

    public String getTag() {
        return tag;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public int getWriteTimeout() {
        return writeTimeout;
    }

    /**
     * true, the default, turns off the proxy block in isProxyEnabled.
     */
    public boolean isAllowProxy() {
        return allowProxy;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }
}

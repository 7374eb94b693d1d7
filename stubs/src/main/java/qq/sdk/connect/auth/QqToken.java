/*
 * Stand-in for the QQ sign-in SDK (the QQToken of com.tencent.connect.auth, named qq.sdk.connect.auth.QqToken by its callers; the open SDK is not on Maven Central), a plain stand-in:
 * no QQ app is called. Sign-in answers onCancel, as when the user backs out, unless a test has set
 * an identity with Tencent.setTestIdentity: then onComplete with it. The app id, open id and access token of a session.
 */
package qq.sdk.connect.auth;

public class QqToken {
    private final String appId;
    private String openId;
    private String accessToken;
    private long expireTimeInMillis = -1;

    public QqToken(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /** expiresIn: seconds from now. */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        long seconds;
        try {
            seconds = Long.parseLong(expiresIn);
        } catch (NumberFormatException | NullPointerException e) {
            seconds = 0;
        }
        expireTimeInMillis = System.currentTimeMillis() + seconds * 1000;
    }

    public long getExpireTimeInMillis() {
        return expireTimeInMillis;
    }

    public boolean isSessionValid() {
        return accessToken != null && accessToken.length() > 0 && System.currentTimeMillis() < expireTimeInMillis;
    }

    void clear() {
        openId = null;
        accessToken = null;
        expireTimeInMillis = -1;
    }

    /** Ends the session. */
    public void logout() {
        clear();
    }
}

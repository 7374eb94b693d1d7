/*
 * Stand-in for the QQ sign-in SDK (the UserInfo of com.tencent.connect, named qq.sdk.connect.QqUserInfo by its callers; the open SDK is not on Maven Central), a plain stand-in:
 * no QQ app is called. Sign-in answers onCancel, as when the user backs out, unless a test has set
 * an identity with Tencent.setTestIdentity: then onComplete with it. getUserInfo answers the test's profile, or onCancel.
 */
package qq.sdk.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;

import qq.sdk.connect.auth.QqToken;

public class QqUserInfo {
    private final QqToken token;

    public QqUserInfo(Context context, QqToken token) {
        this.token = token;
    }

    public QqToken getToken() {
        return token;
    }

    public void getUserInfo(final IUiListener listener) {
        if (listener == null) return;
        // No request is made, unlike the SDK, which fetches the profile over the network. Only a
        // test profile together with a token whose session is valid leads to onComplete.
        final JSONObject profile = Tencent.testUserInfo();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (profile != null && token != null && token.isSessionValid()) {
                    listener.onComplete(profile);
                } else {
                    listener.onCancel();
                }
            }
        });
    }
}

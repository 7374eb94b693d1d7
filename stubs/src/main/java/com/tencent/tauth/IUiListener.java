/*
 * Stand-in for the QQ sign-in SDK (com.tencent.tauth.IUiListener; the open SDK is not on Maven Central), a plain stand-in:
 * no QQ app is called. Sign-in answers onCancel, as when the user backs out, unless a test has set
 * an identity with Tencent.setTestIdentity: then onComplete with it. What a sign-in or profile request answers.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}

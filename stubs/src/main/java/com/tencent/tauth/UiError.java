/*
 * Stand-in for the QQ sign-in SDK (com.tencent.tauth.UiError; the open SDK is not on Maven Central), a plain stand-in:
 * no QQ app is called. Sign-in answers onCancel, as when the user backs out, unless a test has set
 * an identity with Tencent.setTestIdentity: then onComplete with it. A failure.
 */
package com.tencent.tauth;

public class UiError {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}

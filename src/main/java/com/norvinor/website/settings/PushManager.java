package com.norvinor.website.settings;

/**
 * Binds the signed-in account to push messages. There is no push service in this build: the
 * account bound is only remembered, so a later unbind of the same account clears it.
 */
public class PushManager {

    private static String boundAccount;

    public static synchronized void bindPushAccount(String account) {
        boundAccount = account;
    }

    public static synchronized void unbindAccount(String account) {
        if (account == null || account.equals(boundAccount)) {
            boundAccount = null;
        }
    }

    public static synchronized String getBoundAccount() {
        return boundAccount;
    }
}

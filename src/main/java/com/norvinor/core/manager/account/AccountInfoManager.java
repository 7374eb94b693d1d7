/*
 * Gives account callers one class: the user id and flags go through LocalTagStore.Storage, and the
 * push alias goes into the default SharedPrefs store.
 */
package com.norvinor.core.manager.account;

import android.content.Context;

import com.norvinor.core.graphics2.SharedPrefs;
import com.norvinor.core.manager.LocalTagStore;

/**
 * The signed-in account's keys: the user identifier (LocalTagStore's user id, empty or "0" when
 * nobody is signed in; callers compare it with authors' ids as the "serial"), the push alias and
 * named flags, all in the default store.
 */
public class AccountInfoManager {

    /**
     * The key in the default preferences; this class has no getter for it.
     */
    private static final String ALIAS_KEY = "push_alias";

    public static String getIdentifier(Context context) {
        return LocalTagStore.Storage.getUserId(context);
    }

    public static void setIdentifier(Context context, String identifier) {
        LocalTagStore.Storage.setUserId(context, identifier);
    }

    /**
     * The same value as getIdentifier, so comparisons with author ids use the stored user id.
     */
    public static String getSerial(Context context) {
        return getIdentifier(context);
    }

    public static void setAlias(Context context, String alias) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // sees the new alias.
        SharedPrefs.Companion.getDefaultPreferences(context).edit().putString(ALIAS_KEY, alias).apply();
    }

    public static boolean getFlag(Context context, String flagName) {
        return LocalTagStore.Storage.getFlag(context, flagName);
    }

    public static void setFlag(Context context, String flagName, boolean flagValue) {
        LocalTagStore.Storage.setFlag(context, flagName, flagValue);
    }
}

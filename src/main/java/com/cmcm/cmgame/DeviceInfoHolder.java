/*
 * Builds a new device record from the given context on every call and returns it as ContentValues;
 * nothing is cached between calls.
 */
package com.cmcm.cmgame;

import android.content.ContentValues;
import android.content.Context;

import com.velraria.info.DeviceInfo;

/**
 * The device row the SDK hands to game pages (BaseGameJs.getDeviceInfo).
 */
public class DeviceInfoHolder {

    public static ContentValues create(Context context) {
        return new DeviceInfo(context).toContentValues();
    }
}

/*
 * Gathers device, OS, app and SDK attributes for a Context, mostly from DeviceUtils, SdkConfig and
 * SdkInfo, and packs them into a ContentValues keyed by underscore-prefixed names. toContentValues
 * fills that map on its first call and then returns the same instance, so clearValues must run
 * before a later call can pick up changed readings.
 */
package com.velraria.info;

import android.content.ContentValues;
import android.content.Context;

import sdk.stat.core.base.common.SdkInfo;
import sdk.stat.core.base.common.config.SdkConfig;
import sdk.stat.core.base.common.util.DeviceUtils;

import java.util.TimeZone;

public class DeviceInfo {
	private String channel;
	private Context context;
	/**
	 * Cache filled by toContentValues; while it is null, the next call rebuilds it.
	 */
	private ContentValues values;
	private String uid;
	
	public DeviceInfo(Context context) {
		super();
		this.context = context;
	}

	public short getApiLevel() {
		// Narrowed to short so that it is stored as a short under the API level key.
		return (short) DeviceUtils.getApiLevel();
	}

	public String getChannel() {
		return channel;
	}

	public String getCmid() {
		return "";
	}

	public String getAppId() {
		return SdkConfig.getInstance().appId;
	}

	public String getLanguage() {
		return DeviceUtils.getLanguage(context);
	}

	public short getMcc() {
		return 0;
	}

	public String getUid() {
		return uid;
	}

	public String getBrand() {
		return DeviceUtils.getBrand();
	}

	public int getTimestamp() {
		// Whole seconds since the epoch: integer division drops the milliseconds, so 5999 ms gives
		// 5.
		return (int) (System.currentTimeMillis() / 1000);
	}

	public String getModel() {
		return DeviceUtils.getModel();
	}

	// clear values
	public void clearValues() {
		// Setting the field to null leaves the old map untouched, so a ContentValues already
		// returned to a caller keeps its old entries.
		values = null;
	}

	/**
	 * Builds the device fields once and caches them until {@link #clearValues()} is called.
	 */
	public ContentValues toContentValues() {
		// The timestamp is not among the stored fields, so callers that need it must read
		// getTimestamp separately.
		if (values == null) {
			values = new ContentValues();
			values.put("_cmid", getCmid());
			values.put("_xaid", getXaid());
			values.put("_mcc", getMcc());
			values.put("_mnc", getMnc());
			values.put("_version_sdk", getSdkVersion());
			values.put("_version_app", getAppVersion());
			values.put("_channel", getChannel());
			values.put("_language", getLanguage());
			values.put("_brand", getBrand());
			values.put("_model", getModel());
			values.put("_timezone", getTimeZone());
			values.put("_package", getPackageName());
			values.put("_osver", getOsVersion());
			values.put("_os", getOs());
			values.put("_api_level", getApiLevel());
			values.put("_uid", getUid());
		}
		return values;
	}

	public String getTimeZone() {
		// Reads the default zone's ID at call time, so a cached map keeps the zone that was
		// current when it was built.
		return TimeZone.getDefault().getID();
	}

	public String getXaid() {
		return DeviceUtils.getXaid(context);
	}

	public short getMnc() {
		return DeviceUtils.getMnc(context);
	}

	public String getPackageName() {
		return context.getPackageName();
	}

	public String getSdkVersion() {
		return SdkInfo.getVersion();
	}

	public String getOsVersion() {
		return DeviceUtils.getOsVersion();
	}

	public int getAppVersion() {
		return DeviceUtils.getAppVersion(context);
	}

	public byte getOs() {
		return 1;
	}
}

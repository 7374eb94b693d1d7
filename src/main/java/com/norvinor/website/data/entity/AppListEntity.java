/*
 * Builds a list of AppEntity from a JSON array, one entry per element and in array order, each
 * parsed by AppEntity itself; the all-loaded flag is set by callers, never by parsing.
 */
package com.norvinor.website.data.entity;

import com.norvinor.website.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AppListEntity extends BaseEntity implements Serializable {
	/**
	 * 默认序列号
	 */
	private static final long serialVersionUID = 1L;

	private List<AppEntity> mApps = new ArrayList<AppEntity>();
	
	// 是否得到了所有记录
	private boolean hasGetAll = false;

	public List<AppEntity> getApps() {
		return mApps;
	}

	public boolean isHasGetAll() {
		return hasGetAll;
	}

	/**
	 * Appends rather than replaces, so parsing two pages into one object keeps both; "[]" adds
	 * nothing.
	 */
	@Override
	public void parseEntity(String json) throws JSONException {
		JSONArray array = new JSONArray(json);
		for (int i = 0 ; i < array.length() ; i++) {
			AppEntity entity = new AppEntity();
			entity.parseEntity(array.getString(i));
			
			mApps.add(entity);
		}
	}

	public void setApps(List<AppEntity> pApps) {
		mApps = pApps;
	}

	public void setHasGetAll(boolean pHasGetAll) {
		hasGetAll = pHasGetAll;
	}

}

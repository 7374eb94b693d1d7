/*
 * Collects BlackInfoEntity records from a JSON array, parsing each element in order and appending
 * it to the list. Whether the whole blacklist has been fetched is recorded by callers through
 * setmHasGetAll, because parseEntity never changes that flag.
 */
package com.norvinor.website.data.entity;

import com.norvinor.website.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class BlackListEntity extends BaseEntity implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private List<BlackInfoEntity> blackInfoEntities = new ArrayList<BlackInfoEntity>();
	// 当前黑名单是否已经下载全
	private boolean mHasGetAll;

	public List<BlackInfoEntity> getBlackInfoEntities() {
		return blackInfoEntities;
	}

	public boolean ismHasGetAll() {
		return mHasGetAll;
	}

	@Override
	public void parseEntity(String json) throws JSONException {
		JSONArray array = new JSONArray(json);
		for (int i = 0 ; i < array.length() ; i++) {
			BlackInfoEntity entity = new BlackInfoEntity();
			entity.parseEntity(array.getString(i));
			
			blackInfoEntities.add(entity);
		}
	}
	
	/**
	 * Replaces the list outright; later parseEntity calls append to whatever list was passed in.
	 */
	public void setBlackInfoEntities(List<BlackInfoEntity> blackInfoEntities) {
		this.blackInfoEntities = blackInfoEntities;
	}

	public void setmHasGetAll(boolean pMHasGetAll) {
		mHasGetAll = pMHasGetAll;
	}
}

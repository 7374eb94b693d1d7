/*
 * Fills an ad from a server JSON reply. The type argument picks the shape: 0 reads ad fields from
 * a single-item array, 10 passes the array's one item to a nested SystemNoticeEntity, and any
 * other value leaves the object unchanged. Only keys that are present and not null overwrite the
 * fields.
 */
package com.norvinor.website.data.entity;

import com.norvinor.website.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AdEntity extends BaseEntity implements Serializable{
	
	private String mIcon;	// 广告主图片
	private long mAppId;	// 广告关联游戏ID
	private String mTitle;	// 广告标题
	private long AdId;
	
	private SystemNoticeEntity noticeEntity;
	
	public long getAdId() {
		return AdId;
	}

	public String getIcon() {
		return mIcon;
	}
	
	public SystemNoticeEntity getNoticeEntity() {
		return noticeEntity;
	}

	public String getTitle() {
		return mTitle;
	}
	
	public long getmAppId() {
		return mAppId;
	}

	@Override
	public void parseEntity(String json, int type) throws JSONException {
		if (type == 0 ) {
			// Removing every square bracket turns a one-item array into a bare object, e.g.
			// [{"AdId":5}] becomes {"AdId":5}.
			json = json.replace("[", "").replace("]", "");
			JSONObject jsonObject = new JSONObject(json);
			if (!jsonObject.isNull("AppId"))
				setmAppId(jsonObject.getLong("AppId"));
			
			if (!jsonObject.isNull("AdId"))
				setAdId(jsonObject.getLong("AdId"));
			
			if (!jsonObject.isNull("Icon"))
				setIcon(jsonObject.getString("Icon"));
			
			if (!jsonObject.isNull("Title"))
				setTitle(jsonObject.getString("Title"));
		}
		
		if (type == 10) {
			// An empty array carries no notice, so noticeEntity keeps its current value, which is
			// null on a fresh object.
			if ("[]".equals(json))
				return;
			json = json.replace("[", "").replace("]", "");
			setNoticeEntity(new SystemNoticeEntity());
			getNoticeEntity().parseEntity(json);
			
		}
	}

	public void setAdId(long adId) {
		AdId = adId;
	}

	public void setIcon(String pIcon) {
		mIcon = pIcon;
	}

	public void setNoticeEntity(SystemNoticeEntity noticeEntity) {
		this.noticeEntity = noticeEntity;
	}

	public void setTitle(String pTitle) {
		mTitle = pTitle;
	}

	public void setmAppId(long pAppId) {
		mAppId = pAppId;
	}

}

/*
 * Sorts the items of one home-page section into the matching list. The caller picks the section
 * with the type number passed to parseEntity. Types 0 to 5 fill the app lists in this class, type
 * 10 fills the system notice, and type -10 does nothing. The lists are final and only ever added
 * to, so every call adds to what earlier calls put there.
 */
package com.norvinor.website.data.entity;

import com.norvinor.website.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class HomeListEntity extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<AppEntity> mAdApps = new ArrayList<>();// 广告
	private final List<AppEntity> mRecommendApps = new ArrayList<>();// 小编推荐
	private final List<AppEntity> mNewApps = new ArrayList<>();// 新游首发
	private final List<AppEntity> mGoldOLApps = new ArrayList<>();// 金币专享
	private final List<AppEntity> mBigApps = new ArrayList<>();// 头号大作
	private final List<AppEntity> mSpeedApps = new ArrayList<>();// 极速游戏

	/**
	 * Starts as an empty notice instead of null, so getmNoticeEntity returns an object even before
	 * any notice has been parsed.
	 */
	private SystemNoticeEntity mNoticeEntity = new SystemNoticeEntity();
	
	public List<AppEntity> getAdApps() {
		return mAdApps;
	}

	public List<AppEntity> getmBigApps() {
		return mBigApps;
	}

	public List<AppEntity> getmGoldOLApps() {
		return mGoldOLApps;
	}

	public List<AppEntity> getmNewApps() {
		return mNewApps;
	}
	
	public SystemNoticeEntity getmNoticeEntity() {
		return mNoticeEntity;
	}
	public List<AppEntity> getmRecommendApps() {
		return mRecommendApps;
	}

	public List<AppEntity> getmSpeedApps() {
		return mSpeedApps;
	}
	
	@Override
	public void parseEntity(String jsonString,int type)
			throws JSONException {
		// A type of -10 skips all parsing and leaves every list and the notice unchanged.
		if (type != -10) {
			JSONArray jsonArray = new JSONArray(jsonString);
			// One notice object is shared across the whole array, so for type 10 each element is
			// parsed into it in turn. A key present in several elements ends up with the value
			// from the last one.
			SystemNoticeEntity noticeEntity = new SystemNoticeEntity();
			for (int i=0;i<jsonArray.length();i++){
				AppEntity app =new AppEntity();
				String jsonStr = jsonArray.getString(i);
				if (type == 10) {
					noticeEntity.parseEntity(jsonStr);
				}else {
					app.parseEntity(jsonStr);
				}
				
				// Items whose package name equals this literal are left out of every list.
				if (!app.getPackageName().equals("com.norvinor.market")) {
					// A type other than 0 to 5 or 10 parses each element but stores nothing.
					switch (type) {
						case 0:// 广告
							mAdApps.add(app);
							break;
						case 1:// 小编推荐
							mRecommendApps.add(app);
							break;
						case 2:// 新游首发
							mNewApps.add(app);
							break;
						case 3:// 金币专享
							mGoldOLApps.add(app);
							break;
						case 4:// 头号大作
							mBigApps.add(app);
							break;
						case 5:// 极速游戏
							mSpeedApps.add(app);
							break;
						case 10:
							mNoticeEntity = noticeEntity;
							break;
						default:
							break;
					}
				}
			}
			
		}

	}
	
	public void setmNoticeEntity(SystemNoticeEntity mNoticeEntity) {
		this.mNoticeEntity = mNoticeEntity;
	}

}

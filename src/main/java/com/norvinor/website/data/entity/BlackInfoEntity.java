/*
 * Holds one blacklist record read from a JSON object: its id, the user's id, nickname and avatar,
 * a sentence value, an explanation, a release date and a result flag. The constructor seeds the
 * text fields with empty strings and the numbers and flag with 0 or false. parseEntity then
 * overwrites only the keys that are present and not null, so a missing key keeps that default
 * instead of becoming null.
 */
package com.norvinor.website.data.entity;

import com.norvinor.website.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BlackInfoEntity extends BaseEntity implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	// 编号
	private long blackInfoId;
	// 头像
	private String mAvatar;
	// 用户昵称
	private String mNickname;
	// 用户id
	private long mUserId;
	private int Sentence;
	private String mExplain;
	private String ReleaseDate;

	private boolean Result;
	
	/**
	 * blackInfoId is not set here and keeps the Java default of 0.
	 */
	public BlackInfoEntity() {
		super();
		mAvatar = "";
		mNickname = "";
		mUserId = 0;
		Sentence = 0;
		mExplain = "";
		ReleaseDate = "";
		Result = false;
	}

	/**
	 * Overrides the avatar accessor of BaseEntity, so code holding this object as a BaseEntity
	 * reads mAvatar.
	 */
	@Override
	public String getAvatar() {
		return mAvatar;
	}

	public long getBlackInfoId() {
		return blackInfoId;
	}

	public String getExplain() {
		return mExplain;
	}

	public String getNickname() {
		return mNickname;
	}

	public String getReleaseDate() {
		return ReleaseDate;
	}

	public int getSentence() {
		return Sentence;
	}

	public long getmUserId() {
		return mUserId;
	}

	public boolean isResult() {
		return Result;
	}

	@Override
	public void parseEntity(String json) throws JSONException {
		// The JSON keys differ from the field names: "BlackId" fills blackInfoId and "NickName"
		// fills mNickname.
		JSONObject jsonObject = new JSONObject(json);
		if(!jsonObject.isNull("BlackId"))
			setBlackInfoId(jsonObject.getLong("BlackId"));

		if(!jsonObject.isNull("Avatar"))
			setAvatar(jsonObject.getString("Avatar"));
		
		if(!jsonObject.isNull("NickName"))
			setNickname(jsonObject.getString("NickName"));
		
		if (!jsonObject.isNull("Sentence"))
			setSentence(jsonObject.getInt("Sentence"));
		
		if (!jsonObject.isNull("UserId"))
			setmUserId(jsonObject.getLong("UserId"));
		
		if (!jsonObject.isNull("Explain"))
			setExplain(jsonObject.getString("Explain"));
		
		if (!jsonObject.isNull("ReleaseDate"))
			setReleaseDate(jsonObject.getString("ReleaseDate"));
		
		if (!jsonObject.isNull("Result"))
			setResult(jsonObject.getBoolean("Result"));
	}

	@Override
	public void setAvatar(String pAvatar) {
		mAvatar = pAvatar;
	}

	public void setBlackInfoId(long blackInfoId) {
		this.blackInfoId = blackInfoId;
	}

	public void setExplain(String pExplain) {
		mExplain = pExplain;
	}

	public void setNickname(String pNickname) {
		mNickname = pNickname;
	}

	public void setReleaseDate(String pReleaseDate) {
		ReleaseDate = pReleaseDate;
	}

	public void setResult(boolean pResult) {
		Result = pResult;
	}

	public void setSentence(int pSentence) {
		Sentence = pSentence;
	}

	public void setmUserId(long pMUserId) {
		mUserId = pMUserId;
	}
}

/*
 * Holds one gift pack read from a JSON object, with getters and setters for each field.
 * parseEntity copies a field only when its key is present and not JSON null. Fields whose keys are
 * missing keep the value they had before: their defaults on a new object, or earlier values when
 * the object is reused.
 */
package com.norvinor.website.data.entity;

import com.norvinor.website.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftEntity extends BaseEntity implements Serializable {
	
    private int mGiftId;
    private int mAppId;
    private int mGameClassType;
    private long mH5GameId;
    private int mTotal;
    private int mSurplus;
    private String mFilter;
    private String mIcon;
    private String mName;
    private String mContent;
    private String mManuals; // 使用方法
    private String mValidDate;
    private String mGiftCode;
    private String mPackageName;
    private int isShare;
    
	public String getContent() {
		return mContent;
	}
	public String getFilter() {
		return mFilter;
	}

	public int getGameClassType() {
		return mGameClassType;
	}

	public String getGiftCode() {
		return mGiftCode;
	}

	public int getGiftId() {
		return mGiftId;
	}

	public long getH5GameId() {
		return mH5GameId;
	}

	public String getIcon() {
		return mIcon;
	}

	public int getIsShare() {
		return isShare;
	}

	public String getManuals() {
		return mManuals;
	}

	public String getName() {
		return mName;
	}

	public String getPackageName() {
		return mPackageName;
	}

	/**
	 * Overrides the BaseEntity getter, so code that holds a gift as a BaseEntity still reads this
	 * gift's remaining count.
	 */
	@Override
	public int getSurplus() {
		return mSurplus;
	}
	public int getTotal() {
		return mTotal;
	}
	public String getValidDate() {
		return mValidDate;
	}
	public int getmAppId() {
    	return mAppId;
    }
	@Override
	public void parseEntity(String jsonString) throws JSONException {
		// Text that is not valid JSON makes this line throw JSONException, which is passed on to
		// the caller and leaves the fields unchanged.
		JSONObject jsonObject = new JSONObject(jsonString);
		// isNull is true both for a missing key and for an explicit null. A value that is present
		// but cannot be turned into an int makes getInt throw, and the fields already set stay as
		// they are.
		if (!jsonObject.isNull("GiftId")) {
			mGiftId = jsonObject.getInt("GiftId");
		}
		if (!jsonObject.isNull("AppId")) {
			mAppId= jsonObject.getInt("AppId");
		}
		// optInt itself returns 0 for a missing or non-numeric value, so the catch branch gives
		// the same result, 0, as the normal path.
		try {
			mGameClassType = jsonObject.optInt("ClassType");
		} catch (Exception e) {
			mGameClassType = 0;
		}
		try {
			// optLong likewise gives 0 when GameId is missing or not a number.
			mH5GameId = jsonObject.optLong("GameId");
		} catch (Exception e) {
			mH5GameId = 0;
		}
		if (!jsonObject.isNull("Icon")) {
			mIcon = jsonObject.getString("Icon");
		}
		if (!jsonObject.isNull("Name")) {
			mName= jsonObject.getString("Name");
		}
		if (!jsonObject.isNull("PackageName")) {
			mPackageName = jsonObject.getString("PackageName");
		}
		if (!jsonObject.isNull("Content")) {
			mContent = jsonObject.getString("Content");
		}
		if (!jsonObject.isNull("Manuals")) {
			mManuals = jsonObject.getString("Manuals");
		}
		if (!jsonObject.isNull("Total")) {
			mTotal = jsonObject.getInt("Total");
		}
		if (!jsonObject.isNull("Surplus")) {
			mSurplus = jsonObject.getInt("Surplus");
		}
		if (!jsonObject.isNull("ValidDate")) {
			mValidDate = jsonObject.getString("ValidDate");
		}
		if (!jsonObject.isNull("GiftCode")) {
			mGiftCode = jsonObject.getString("GiftCode");
		}
		// This key is read in lower case, unlike the capitalised keys above, so the server must
		// send it spelled exactly as "isShare".
		if (!jsonObject.isNull("isShare")) {
			isShare = jsonObject.getInt("isShare");
		}
		if (!jsonObject.isNull("Filter")) {
			mFilter = jsonObject.getString("Filter");
		}
	}


    public void setContent(String mContent) {
		this.mContent = mContent;
	}

	public void setFilter(String mFilter) {
		this.mFilter = mFilter;
	}


	public void setGameClassType(int mGameClassType) {
		this.mGameClassType = mGameClassType;
	}


	public void setGiftCode(String mGiftCode) {
		this.mGiftCode = mGiftCode;
	}


	public void setGiftId(int mGiftId) {
		this.mGiftId = mGiftId;
	}


	public void setH5GameId(long mH5GameId) {
		this.mH5GameId = mH5GameId;
	}


	public void setIcon(String mIcon) {
		this.mIcon = mIcon;
	}


	public void setIsShare(int isShare) {
		this.isShare = isShare;
	}


	public void setManuals(String mManuals) {
		this.mManuals = mManuals;
	}


	public void setName(String mName) {
		this.mName = mName;
	}


	public void setPackageName(String mPackageName) {
		this.mPackageName = mPackageName;
	}


	/**
	 * Overrides the BaseEntity setter, so changes made through a BaseEntity reference reach this
	 * gift's remaining count.
	 */
	@Override
	public void setSurplus(int mSurplus) {
		this.mSurplus = mSurplus;
	}


	public void setTotal(int mTotal) {
		this.mTotal = mTotal;
	}


	public void setValidDate(String mValidDate) {
		this.mValidDate = mValidDate;
	}


    public void setmAppId(int mAppId) {
        this.mAppId = mAppId;
    }
}

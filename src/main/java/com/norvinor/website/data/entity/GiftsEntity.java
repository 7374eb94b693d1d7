/*
 * Turns a JSON array of gift objects into a list of GiftEntity. Each element is parsed on its own
 * by GiftEntity.parseEntity. The flag that says whether all gifts have been fetched is only set
 * from outside, through setHasGetAll.
 */
package com.norvinor.website.data.entity;

import com.norvinor.website.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class GiftsEntity extends BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;
    private List<GiftEntity> mGifts = new ArrayList<GiftEntity>();
    private boolean mHasGetAll;// 是否已经获取所有礼包完毕



    public List<GiftEntity> getGifts() {
        return mGifts;
    }

    public boolean isHasGetAll() {
        return mHasGetAll;
    }

    @Override
    public void parseEntity(String jsonString) throws JSONException {
    	// Appends to the current list without clearing it first, so parsing two pages adds the
    	// second after the first, and parsing the same text twice duplicates every gift.
    	JSONArray jsonArray = new JSONArray(jsonString);
        for (int i = 0; i < jsonArray.length(); i++) {
        	GiftEntity gift = new GiftEntity();
        	// getString on an array element gives the element's JSON text, which the child then
        	// parses again as its own object. A bad element throws partway through, and the gifts
        	// already added stay in the list.
        	gift.parseEntity(jsonArray.getString(i));
            mGifts.add(gift);
        }
    }

    /**
     * Replaces the list object itself, so a later parseEntity appends to the list passed in here.
     */
    public void setGifts(List<GiftEntity> gifts) {
        this.mGifts = gifts;
    }

    public void setHasGetAll(boolean hasGetAll) {
        this.mHasGetAll = hasGetAll;
    }
}

/*
 * Holds one ranked user's id, nickname, gender, avatar, experience, gold and fan count, filled
 * from a JSON object by parseEntity or set field by field. Parsing assigns a field only when its
 * key is present and not null, so a missing key keeps the field's earlier value, which on a fresh
 * object is 0, false or null.
 */
package com.norvinor.website.data.entity;

import com.norvinor.website.util.network.http.BaseEntity;
import com.norvinor.website.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRankEntity extends BaseEntity {

    private String Avatar;
    private long Exp;
    private int FansCount;
    /**
     * Stays false unless parseEntity sees the first gender label, so a missing or unrecognised
     * gender reads the same as the second label.
     */
    private boolean Gender;
    private long Gold;
    private String NickName;
    private long UserId;

    @Override
    public String getAvatar() {
        return Avatar;
    }

    public long getExp() {
        return Exp;
    }

    @Override
    public int getFansCount() {
        return FansCount;
    }

    @Override
    public long getGold() {
        return Gold;
    }

    @Override
    public String getNickName() {
        return NickName;
    }

    public long getUserId() {
        return UserId;
    }

    public boolean isGender() {
        return Gender;
    }

    @Override
    public void parseEntity(String jsonString) throws JSONException {
        // A malformed object string throws JSONException here before any field changes. A wrongly
        // typed value further down throws after the earlier fields were already assigned.
        JSONObject jsonObject = new JSONObject(jsonString);
        if (!jsonObject.isNull("UserId")) {
            UserId = jsonObject.getLong("UserId");
        }
        if (!jsonObject.isNull("NickName")) {
            NickName = jsonObject.getString("NickName");
        }
        // Gender becomes true for the first fixed label and false for the second. Any other text,
        // or text that StringUtils.isEmpty reports as empty, leaves the current value unchanged.
        if (!jsonObject.isNull("Gender")) {
            String gender = jsonObject.getString("Gender");
            if (!StringUtils.isEmpty(gender)) {
                if (gender.equals("男")) {
                    Gender = true;
                }
                if (gender.equals("女")) {
                    Gender = false;
                }
            }
        }
        if (!jsonObject.isNull("Avatar")) {
            Avatar = jsonObject.getString("Avatar");
        }
        if (!jsonObject.isNull("Exp")) {
            Exp = jsonObject.getLong("Exp");
        }
        if (!jsonObject.isNull("Gold")) {
            Gold = jsonObject.getLong("Gold");
        }
        if (!jsonObject.isNull("FansCount")) {
            FansCount = jsonObject.getInt("FansCount");
        }
    }

    @Override
    public void setAvatar(String Avatar) {
        this.Avatar = Avatar;
    }

    public void setExp(long Exp) {
        this.Exp = Exp;
    }

    @Override
    public void setFansCount(int fansCount) {
        this.FansCount = fansCount;
    }

    public void setGender(boolean Gender) {
        this.Gender = Gender;
    }

    @Override
    public void setGold(long Gold) {
        this.Gold = Gold;
    }

    @Override
    public void setNickName(String nickName) {
        this.NickName = nickName;
    }

    public void setUserId(long UserId) {
        this.UserId = UserId;
    }
}

/*
 * Builds the task list and the sign-in data from one response. parseEntity reads a JSON array of
 * tasks, passing each one to MissionEntity. parseResult first runs the base class parsing on the
 * full response text. Then it reads the sign-in reward list, the experience list and the Signed
 * value from that same object.
 */
package com.norvinor.website.data.entity;

import com.norvinor.website.util.network.http.BaseEntity;
import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MissionListEntity extends BaseEntity implements Serializable{

    private static final long serialVersionUID = 1L;

    /**
     * Final and only ever added to, so each parseEntity call adds more tasks after any already
     * held.
     */
    private final List<MissionEntity> missionEntityList = new ArrayList<>();
    private List<Integer> SignInReward=new ArrayList<>();
    private List<Integer>SignInEXP=new ArrayList<>();
    private int Signed;


    public List<MissionEntity> getMissionEntityList() {
        return missionEntityList;
    }


    public List<Integer> getSignInEXP() {
        return SignInEXP;
    }

    public List<Integer> getSignInReward() {
        return SignInReward;
    }

    public int getSigned() {
        return Signed;
    }

    @Override
    public void parseEntity(String jsonString) throws JSONException {
        // Invalid JSON throws here, and a bad element throws partway through the loop, leaving the
        // tasks already parsed in the list.
        JSONArray jsonArray = new JSONArray(jsonString);
        for (int i = 0; i < jsonArray.length(); i++) {
            MissionEntity mission = new MissionEntity();
            mission.parseEntity(jsonArray.getString(i));
            missionEntityList.add(mission);
        }

    }
    @Override
    public void parseResult(String jsonString) throws JSONException{
        // The base class handles its part of the same text first, and only after that are the
        // extra sign-in keys read here.
        super.parseResult(jsonString);
        JSONObject jsonObject = new JSONObject(jsonString);
        if (!jsonObject.isNull("SignInReward")) {
            // fastjson turns the array text into a new Integer list that replaces the previous
            // one; for example, "[10,20]" gives [10, 20]. When the key is missing, the earlier
            // list, empty at first, is kept.
            SignInReward =JSON.parseArray(jsonObject.getString("SignInReward"), Integer.class);
        }
        if (!jsonObject.isNull("SignInEXP")) {
            SignInEXP=JSON.parseArray(jsonObject.getString("SignInEXP"), Integer.class);
        }
         if (!jsonObject.isNull("Signed")) {
            Signed= jsonObject.getInt("Signed");
        }
    }

    public void setSignInEXP(List<Integer> signInEXP) {
        SignInEXP = signInEXP;
    }

    public void setSignInReward(List<Integer> signInReward) {
        SignInReward = signInReward;
    }

    public void setSigned(int signed) {
        Signed = signed;
    }
}

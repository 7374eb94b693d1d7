/*
 * Holds one task read from a JSON object, renaming the server keys to its own fields: TaskId to
 * MissionId, TaskNum to MissionTitle, CompleteNum and TotalNum to the progress counts. parseEntity
 * also works out a completion code from the progress counts and the isReward flag. It takes the
 * gold and experience amounts out of a reward string separated by pipes.
 */
package com.norvinor.website.data.entity;

import com.norvinor.website.util.StringUtils;
import com.norvinor.website.util.network.http.BaseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class MissionEntity extends BaseEntity {

    private int MissionId;
    private String MissionTitle;
    private int MissionNo;
    private String Explain;
    private String MissionInfo;
    private String MissionExp;
    private String MissionGold;
    private int CurrentProgress;
    private int TotalProgress;
    private String MissionProgress;
    private int MissionCompleted;
    private String MissionPostDate;
    /**
     * Set to -1 so a task whose JSON has no JumpType can be told apart from one that sends 0.
     */
    private int JumpType = -1;
    /**
     * Stays null unless the JSON holds a Param entry. When built, only its AppId is filled in.
     */
    private BaseEntity paramData;

    public int getCurrentProgress() {
        return CurrentProgress;
    }

    public String getExplain() {
        return Explain;
    }


    public int getJumpType() {
        return JumpType;
    }

    /**
     * Completion code set by parseEntity: 0 while CompleteNum is below TotalNum, 1 once it is
     * reached but isReward is false, and 2 once it is reached and isReward is true.
     */
    public int getMissionCompleted() {
        return MissionCompleted;
    }

    public String getMissionExp() {
        return MissionExp;
    }


    public String getMissionGold() {
        return MissionGold;
    }

    public int getMissionId() {
        return MissionId;
    }

    public String getMissionInfo() {
        return MissionInfo;
    }

    public int getMissionNo() {
        return MissionNo;
    }

    public String getMissionPostDate() {
        return MissionPostDate;
    }

    public String getMissionProgress() {
        return MissionProgress;
    }

    public String getMissionTitle() {
        return MissionTitle;
    }

    public BaseEntity getParamData() {
        return paramData;
    }

    public int getTotalProgress() {
        return TotalProgress;
    }

    @Override
    public void parseEntity(String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);
        if (!jsonObject.isNull("TaskId")) {
            MissionId = jsonObject.getInt("TaskId");
        }
        if (!jsonObject.isNull("TaskNum")) {
            MissionTitle = jsonObject.getString("TaskNum");
        }
        if (!jsonObject.isNull("TaskNo")) {
            MissionNo = jsonObject.getInt("TaskNo");
        }
        if (!jsonObject.isNull("CompleteNum")) {
            CurrentProgress = jsonObject.getInt("CompleteNum");
        }
        if (!jsonObject.isNull("TotalNum")) {
            TotalProgress = jsonObject.getInt("TotalNum");
        }
        if (!jsonObject.isNull("PostDate")) {
            MissionPostDate = jsonObject.getString("PostDate");
        }
        if (!jsonObject.isNull("JumpType")) {
            JumpType = jsonObject.getInt("JumpType");
        }
        if (!jsonObject.isNull("Explain")) {
            Explain = jsonObject.getString("Explain");
        }
        if (!jsonObject.isNull("Param")) {
            // The Param value is read as text and parsed again as its own JSON object, and only
            // its AppId key is copied into a new BaseEntity.
            JSONObject paramObject = new JSONObject(jsonObject.getString("Param"));
            paramData = new BaseEntity();
            if (!paramObject.isNull("AppId")) {
                paramData.setAppId(paramObject.getLong("AppId"));
            }
        }
        // This block is skipped when isReward is missing or null, and MissionCompleted then keeps
        // its previous value. It compares the counts read above, so it has to run after
        // CompleteNum and TotalNum are parsed.
        if (!jsonObject.isNull("isReward")) {
            boolean isReward = jsonObject.getBoolean("isReward");
            if (CurrentProgress < TotalProgress) {
                MissionCompleted = 0;
            }
            // For example, CompleteNum 3 and TotalNum 3 with isReward false give 1. When both
            // counts are missing they stay 0, and 0 >= 0 also counts as reached.
            if (CurrentProgress >= TotalProgress) {
                if (isReward) {
                    MissionCompleted = 2;
                } else {
                    MissionCompleted = 1;
                }
            }
        }
        if (!jsonObject.isNull("TaskReward")) {
            String rewardStr=jsonObject.getString("TaskReward");
            if(!StringUtils.isEmpty(rewardStr)){
                // The pipe is escaped because split takes a regular expression. For example,
                // "Gold{50}|Exp{20}" gives MissionGold "50" and MissionExp "20", and when several
                // segments match, the last one wins.
                String[] rewardArray=rewardStr.split("\\|");
                if(rewardArray!=null){
                    if(rewardArray.length>=1){
                        for(String str:rewardArray){
                            if(str.contains("Gold")){
                                MissionGold=str.replace("Gold","").replace("{","").replace("}","");
                            }
                            if(str.contains("Exp")){
                                MissionExp=str.replace("Exp","").replace("{","").replace("}","");
                            }
                        }
                    }
                }
            }
        }
    }


    public void setCurrentProgress(int currentProgress) {
        CurrentProgress = currentProgress;
    }

    public void setExplain(String explain) {
        Explain = explain;
    }

    public void setJumpType(int jumpType) {
        JumpType = jumpType;
    }

    public void setMissionCompleted(int missionCompleted) {
        MissionCompleted = missionCompleted;
    }

    public void setMissionExp(String missionExp) {
        MissionExp = missionExp;
    }


    public void setMissionGold(String missionGold) {
        MissionGold = missionGold;
    }

    public void setMissionId(int missionId) {
        MissionId = missionId;
    }

    public void setMissionInfo(String missionInfo) {
        MissionInfo = missionInfo;
    }

    public void setMissionNo(int missionNo) {
        MissionNo = missionNo;
    }

    public void setMissionPostDate(String missionPostDate) {
        MissionPostDate = missionPostDate;
    }

    public void setMissionProgress(String missionProgress) {
        MissionProgress = missionProgress;
    }

    public void setMissionTitle(String missionTitle) {
        MissionTitle = missionTitle;
    }

    public void setParamData(BaseEntity paramData) {
        this.paramData = paramData;
    }

    public void setTotalProgress(int totalProgress) {
        TotalProgress = totalProgress;
    }
}

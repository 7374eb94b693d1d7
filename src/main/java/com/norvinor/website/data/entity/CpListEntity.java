/*
 * Parses a JSON array of profile objects into CpInfoEntity items held in mApps, alongside a flag
 * that parseEntity never sets.
 */
package com.norvinor.website.data.entity;

import com.norvinor.website.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CpListEntity extends BaseEntity implements Serializable {

  private static final long serialVersionUID = 1L;

  private List<CpInfoEntity> mApps = new ArrayList<CpInfoEntity>();
  private boolean hasGetAll = false;

  public List<CpInfoEntity> getApps() {
    return mApps;
  }
  public boolean isHasGetAll() {
    return hasGetAll;
  }

  public void parseEntity(String json) throws JSONException {
    JSONArray jsonArray = new JSONArray(json);
    for (int i = 0; i < jsonArray.length(); i++) {
      CpInfoEntity cpInfo = new CpInfoEntity();
      // -13 is the only type for which CpInfoEntity.parseEntity(String, int) reads anything. Any
      // other number would add entries with every field left at its default.
      cpInfo.parseEntity(jsonArray.getString(i), -13);
      mApps.add(cpInfo);
    }
  }

  public void setApps(List<CpInfoEntity> mApps) {
    this.mApps = mApps;
  }

  public void setHasGetAll(boolean hasGetAll) {
    this.hasGetAll = hasGetAll;
  }
}

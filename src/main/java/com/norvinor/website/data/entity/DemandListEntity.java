/*
 * Parses a JSON array of demand-game objects into DemandGameEntity items, next to a flag that only
 * its setter changes.
 */
package com.norvinor.website.data.entity;

import com.norvinor.website.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class DemandListEntity extends BaseEntity implements Serializable {
  private static final long serialVersionUID = 1L;

  private boolean mHasGetAll;

  private final List<DemandGameEntity> mDemandGame = new ArrayList<DemandGameEntity>();

  public List<DemandGameEntity> getmDemandGame() {
    return mDemandGame;
  }

  public boolean isHasGetAll() {
    return mHasGetAll;
  }

  /**
   * Each element's text is handed to a new DemandGameEntity's single-argument parseEntity, which
   * fills only the record fields, so every item's reply list stays empty. Items are appended
   * without clearing earlier ones.
   */
  public void parseEntity(String json) throws JSONException {
    JSONArray demandGameArrays = new JSONArray(json);
    for (int j = 0; j < demandGameArrays.length(); j++) {
      DemandGameEntity demandGameEntity = new DemandGameEntity();
      demandGameEntity.parseEntity(demandGameArrays.getString(j));
      mDemandGame.add(demandGameEntity);
    }
  }

  public void setHasGetAll(boolean mHasGetAll) {
    this.mHasGetAll = mHasGetAll;
  }
}

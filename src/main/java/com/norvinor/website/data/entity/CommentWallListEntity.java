/*
 * Collects CommentWallEntity objects parsed from a JSON array string, next to a boolean flag that
 * only its setter changes.
 */
package com.norvinor.website.data.entity;

import com.norvinor.website.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CommentWallListEntity extends BaseEntity implements Serializable {

  private static final long serialVersionUID = 1L;
  private boolean mHasGetAll;
  private final List<CommentWallEntity> mCommentWalls = new ArrayList<CommentWallEntity>();

  public List<CommentWallEntity> getCommentWalls() {
    return mCommentWalls;
  }

  public boolean isHasGetAll() {
    return mHasGetAll;
  }

  /**
   * Each array element's text is parsed by a fresh CommentWallEntity and appended. The list is
   * never cleared, so a second call adds to the earlier items, and an empty array leaves the list
   * as it was.
   */
  public void parseEntity(String json) throws JSONException {
    JSONArray commentWallArrays = new JSONArray(json);
    for (int j = 0; j < commentWallArrays.length(); j++) {
      CommentWallEntity commentWall = new CommentWallEntity();
      commentWall.parseEntity(commentWallArrays.getString(j));
      mCommentWalls.add(commentWall);
    }
  }

  public void setHasGetAll(boolean mHasGetAll) {
    this.mHasGetAll = mHasGetAll;
  }

}

/*
 * Holds one button as an action string, a jump type, a label text and a fastjson JSONObject of
 * parameters. It is Serializable, has no @JSONField names, and its getters and setters store and
 * return values unchanged.
 */
package com.norvinor.website.data.entity;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class MyButtonEntity implements Serializable {
  private String Action;
  private int JumpType;
  private JSONObject Param;
  private String Text;

  public String getAction(){
    return Action;
  }

  public int getJumpType(){
    return JumpType;
  }

  public JSONObject getParam(){
    return Param;
  }

  public String getText(){
    return Text;
  }

  public void setAction(String value){
    this.Action = value;
  }

  public void setJumpType(int JumpType){
    this.JumpType = JumpType;
  }

  public void setParam(JSONObject value){
    this.Param = value;
  }

  public void setText(String value){
    this.Text = value;
  }
  
}

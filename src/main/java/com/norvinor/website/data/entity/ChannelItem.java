/*
 * Holds one channel entry: a title, an icon, an action string, a jump type and a fastjson
 * JSONObject of parameters. It can be created empty and filled through the setters, or built in
 * one step with the five-argument constructor. It is Serializable with a fixed serialVersionUID.
 */
package com.norvinor.website.data.entity;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class ChannelItem implements Serializable{

    /**
     * A fixed value lets instances serialized earlier still be read while the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = -6465237897027410019L;
    /**
     *  标题
     */
    private String Text;
    /**
     * 图标
     */
    private String Icon;
    private String Action;
    /**
     * 跳转类型
     */
    private int JumpType;
    /**
     * 参数
     */
    private JSONObject Param;
    public ChannelItem() {
    }

    public ChannelItem(String Text, String Icon, String Action, int JumpType,
            JSONObject Param) {
        this.Text = Text;
        this.Icon = Icon;
        this.Action = Action;
        this.JumpType = JumpType;
        this.Param = Param;
    }

    /**
     * Static accessor for the serialization constant above; it reads no instance state.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public String getAction() {
        return Action;
    }

    public String getIcon() {
        return Icon;
    }

    public int getJumpType() {
        return JumpType;
    }

    public JSONObject getParam() {
        return Param;
    }

    public String getText() {
        return Text;
    }

    public void setAction(String action) {
        this.Action = action;
    }

    public void setIcon(String icon) {
        this.Icon = icon;
    }

    public void setJumpType(int jumpType) {
        this.JumpType = jumpType;
    }

    public void setParam(JSONObject param) {
        this.Param = param;
    }

    public void setText(String text) {
        this.Text = text;
    }

}

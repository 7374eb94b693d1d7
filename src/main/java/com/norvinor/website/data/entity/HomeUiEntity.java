/*
 * Plain holder for a status code, a page index and a list of MyViewEntity items, with one getter
 * and one setter for each.
 */
package com.norvinor.website.data.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HomeUiEntity implements Serializable {
    private int Code;//状态码
    private int PageIndex;
    /**
     * Starts as an empty list, so getUI returns an empty list until setUI replaces it, and setUI
     * will also accept null.
     */
    private List<MyViewEntity> UI = new ArrayList<>();


    public int getCode() {
        return Code;
    }

    public int getPageIndex() {
        return PageIndex;
    }

    public List<MyViewEntity> getUI() {
        return UI;
    }

    public void setCode(int code) {
        Code = code;
    }

    public void setPageIndex(int pageIndex) {
        PageIndex = pageIndex;
    }

    public void setUI(List<MyViewEntity> UI) {
        this.UI = UI;
    }
}

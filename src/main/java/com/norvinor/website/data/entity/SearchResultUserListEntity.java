/*
 * Carries one page of user search results: the entries plus a status code, page index, page size
 * and total count, all set from outside with no checks on how they relate.
 */
package com.norvinor.website.data.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchResultUserListEntity implements Serializable {
    /**
     * Starts as an empty list so getData is non-null for a fresh object; setData can still replace
     * it with null.
     */
    private List<UserEntity> Data = new ArrayList<>();

    private int Code;

    private int PageIndex;

    private int PageSize;

    private int TotalSize;

    public int getCode() {
        return Code;
    }

    public List<UserEntity> getData() {
        return Data;
    }

    public int getPageIndex() {
        return PageIndex;
    }

    public int getPageSize() {
        return PageSize;
    }

    public int getTotalSize() {
        return TotalSize;
    }

    public void setCode(int Code) {
        this.Code = Code;
    }

    public void setData(List<UserEntity> Data) {
        this.Data = Data;
    }

    public void setPageIndex(int PageIndex) {
        this.PageIndex = PageIndex;
    }

    public void setPageSize(int PageSize) {
        this.PageSize = PageSize;
    }

    public void setTotalSize(int TotalSize) {
        this.TotalSize = TotalSize;
    }
}

/*
 * Describes one category as a display name, a value used for a second request, and key/value pairs
 * used for a first request. The map is created in the constructor, so getMaps returns an empty map
 * rather than null until setMaps replaces it.
 */
package com.norvinor.website.data.entity;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 分类
 *
 */
public class CategoryEntity implements Serializable {

    /**
     * 分类名称
     */
    private String CategoryName;
    /**
     * 二次请求的值
     */
    private String SecondValue;
    /**
     * 保存用于一次请求的值
     */
    private HashMap<String, String> maps;

    public CategoryEntity() {
        maps = new HashMap<>();
    }

    public String getCategoryName() {
        return CategoryName;
    }

    public HashMap<String, String> getMaps() {
        return maps;
    }

    public String getSecondValue() {
        return SecondValue;
    }

    public void setCategoryName(String pCategoryName) {
        CategoryName = pCategoryName;
    }

    public void setMaps(HashMap<String, String> pMaps) {
        maps = pMaps;
    }

    public void setSecondValue(String pSecondValue) {
        SecondValue = pSecondValue;
    }

}

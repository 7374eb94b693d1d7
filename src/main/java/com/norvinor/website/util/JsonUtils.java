/*
 * Thin wrappers over fastjson's JSON.parseArray and JSON.parseObject that turn a JSON string into
 * a list or an instance of the given class.
 */
package com.norvinor.website.util;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class JsonUtils {

    public static <T> List<T> parseList(String jsonArrayString, Class<T> clazz){
        return JSON.parseArray(jsonArrayString,clazz);
    }

    public static <T> T parseObject(String jsonString, Class<T> clazz){
        return JSON.parseObject(jsonString,clazz);
    }

}

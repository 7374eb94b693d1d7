/*
 * Wraps fastjson with one shared serializer setup and turns every failure into a printed stack
 * trace and a null result, so callers must check for null. Serialisation writes dates in one fixed
 * pattern and writes null fields as empty or zero values.
 */
package com.norvinor.website.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.serializer.SimpleDateFormatSerializer;

import java.util.Date;
import java.util.List;

/**
 * fastjson的序列化使用
 */
public class JsonUtil {
    /**
     * Built once in the static block; Date fields are written as year-month-day hour:minute:second
     * text.
     */
    private static SerializeConfig serializeConfig;
    private static final SerializerFeature[] serializerFeatures;

    static {
        serializeConfig = new SerializeConfig();
        serializeConfig.put(Date.class, new SimpleDateFormatSerializer("yyyy-MM-dd HH:mm:ss"));
        // Null fields stay in the output: lists become [], numbers 0, booleans false and strings
        // "".
        serializerFeatures = new SerializerFeature[]{
                SerializerFeature.WriteMapNullValue, SerializerFeature.WriteNullListAsEmpty,
                SerializerFeature.WriteNullNumberAsZero, SerializerFeature.WriteNullBooleanAsFalse,
                SerializerFeature.WriteNullStringAsEmpty};
    }

    /**
     * @param object 对象
     * @return json错误返回null
     */
    public static String toJsonString(Object object) {
        try {
            return JSON.toJSONString(object, serializeConfig, serializerFeatures);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @param text json
     * @return json错误返回null
     */
    public static <T> List<T> parseList(String text, Class<T> clazz) {
        try {
            // Malformed text or a type mismatch gives null, not an empty list.
            return JSON.parseArray(text, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @param text json
     * @return json错误返回null
     */
    public static <T> T parseObject(String text, Class<T> clazz) {
        try {
            return JSON.parseObject(text, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}

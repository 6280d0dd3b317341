/*
 * Writes a String into a named field by reflection; getDeclaredField finds only fields declared on
 * the object's own class, so inherited fields count as missing and are skipped.
 */
package com.fs.util.object;

import java.lang.reflect.Field;

/**
 * 对象工具类
 */
public class ObjectUtil {

    /**
     * 将对象中该名称的字段（包括私有字段）设置为字符串值，没有该字段时对象不变
     */
    public static void setObjField(Object object, String fieldName, String value) {
        try {
            Field field = object.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(object, value);
        } catch (NoSuchFieldException e) {
            // 没有对应字段的列不设置
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}

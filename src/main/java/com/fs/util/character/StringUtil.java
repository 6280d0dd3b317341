/*
 * Converts underscore names to camel case: lowercase everything, then uppercase each character
 * that follows an underscore.
 */
package com.fs.util.character;

/**
 * 字符串工具类
 */
public class StringUtil {

    /**
     * 下划线转驼峰，user_name和USER_NAME都转为userName
     */
    public static String lineToHump(String str) {
        StringBuilder hump = new StringBuilder();
        boolean upper = false;
        // Repeated underscores just keep the flag set, so a__b gives aB.
        for (char c : str.toLowerCase().toCharArray()) {
            if (c == '_') {
                upper = true;
            } else {
                hump.append(upper ? Character.toUpperCase(c) : c);
                upper = false;
            }
        }
        return hump.toString();
    }
}

package com.garretor.conveniencecardriver.utils;

/**
 * 字符串工具类
 */
public class StringUtils {

    /**
     * 为null或""时返回true
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}

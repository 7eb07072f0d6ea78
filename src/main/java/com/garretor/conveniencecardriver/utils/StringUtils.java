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

    /**
     * 是否为数字输入框里的非负小数（如12、12.5、.5、12.），单独一个"."不算
     */
    public static boolean isDecimal(String str) {
        return str.matches("\\d+\\.?\\d*|\\.\\d+");
    }
}

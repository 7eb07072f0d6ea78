package com.garretor.conveniencecardriver.distance.utils;

import java.math.BigDecimal;

/**
 * 数字格式化
 */
public class Utils {

    /**
     * 保留两位小数(四舍五入)
     */
    public static String floatToString(float value) {
        return new BigDecimal(Float.toString(value)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /**
     * 保留一位小数(四舍五入)
     */
    public static String floatToOneString(float value) {
        return new BigDecimal(Float.toString(value)).setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString();
    }
}

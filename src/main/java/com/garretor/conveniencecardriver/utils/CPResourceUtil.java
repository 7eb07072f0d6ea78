package com.garretor.conveniencecardriver.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * 按名称查找资源id
 */
public class CPResourceUtil {

    /**
     * 按名称查找string资源，没有时返回0
     */
    public static int getStringId(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            return 0;
        }
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}

/*
 * Maps an error code to display text: one code gets a fixed login-expired message, others use the
 * string resource named after the code, and the code itself is returned when none exists or lookup
 * throws.
 */
package com.garretor.conveniencecardriver.utils;

import android.content.Context;

public class CodeUtils {
    public static String getMessageWithCode(Context context, String code){
        String message = code;
        if("err01021".equals(code)){
            message = "登陆信息已过期,请重新登陆";
        }else {
            int codeId = CPResourceUtil.getStringId(context,code);
            if(codeId != 0){
                try{
                    message = context.getResources().getString(codeId);
                }catch (Exception e){

                }
            }
        }
        return message;
    }
}

/*
 * Hides the middle of strings with asterisks by regex rewrites, keeping a few leading and trailing
 * word characters of each matched run.
 */
package com.talsarix.meixin.agent.util;

/**
 * 用来对各种格式的信息进行加码包装
 */
public class DataMaskUtils {
    //对指定参数进行转换
    public static String maskMiddle(String originalStr){
        return originalStr.replaceAll("(\\w{3})(\\w+)(\\w{3})", "$1****$3");
    }
    
    //对邮箱地址进行转换
    public static String maskEmail(String email){
        if(email.contains("@") && email.substring(0, email.indexOf("@")).length() < 4){
            return email.replaceAll("(\\w{2})(\\w+)(@\\w+)", "$1*$3");
        }
        return email.replaceAll("(\\w{3})(\\w+)(@\\w+)", "$1***$3");
    }
    
    public static String maskIdNumber(String idNumber){
        // A run needs at least 7 word characters to match; a shorter input is returned unchanged.
        return idNumber.replaceAll("(\\w{2})(\\w+)(\\w{4})", "$1********$3");
    }
}

/*
 * Reshapes comma-separated text and masks phone numbers and email addresses, returning fixed
 * placeholder text when the input is empty or null.
 */
package com.talsarix.meixin.agent.util;

import android.text.TextUtils;

public class TextFormatUtils {
	
	public static String joinTrimmedParts(String input){
		String result = input;
		if(!TextUtils.isEmpty(input) && input.contains(",")){
			// The first two parts are dropped and the rest are trimmed and joined with no
			// separator, so "a, b, c ,d" gives "cd". A single part, as in "x,", is kept and gives
			// "x".
			String[] parts = input.split(",");
			StringBuilder output = new StringBuilder();
			int beginOffset = 2;
			if(parts.length < 2){
				beginOffset = 0;
			}
			for(int i = beginOffset; i < parts.length; i++){
				output.append(parts[i].trim());
			}
			result = output.toString();
		}
		return result;
	}
	
	public static String maskPhone(String phone){
		if(!TextUtils.isEmpty(phone))
			return phone.replaceAll("(\\w{3})(\\w+)(\\w{3})", "$1****$3");
		return "暂无手机号";
	}
	
	public static String maskEmailAddress(String email){
		if(!TextUtils.isEmpty(email)){
			if(email.contains("@") && email.substring(0, email.indexOf("@")).length() < 4){
				return email.replaceAll("(\\w{1})(\\w+)(\\w{1})(@\\w+)", "$1*$3$4");
			}
			return email.replaceAll("(\\w{2})(\\w+)(\\w{1})(@\\w+)", "$1***$3$4");
		}
		return "暂无邮箱";
	}
}

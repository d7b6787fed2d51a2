/*
 * Returns the MD5 digest of a string as 32 lowercase hex characters, or null if hashing throws.
 */
package com.talsarix.meixin.agent.util;

import java.security.MessageDigest;

public class Md5Util {
	
	public static String md5(String string) {
        char hexDigits[] = {'0','1','2','3','4','5','6','7','8','9', 
                                     'a','b','c','d','e','f'};
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(string.getBytes());
			byte[] bytes = md.digest();
			char str[] = new char[16 * 2];
			int k = 0;
			for (int i = 0; i < 16; i++) {
				byte byte0 = bytes[i];
				// The high nibble is written first, so byte 0xA3 gives 'a' then '3'. The & 0xf
				// drops the sign-extended bits of negative bytes.
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}

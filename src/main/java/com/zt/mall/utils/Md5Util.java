/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the digest as lowercase hex.
 */
package com.zt.mall.utils;

import java.security.MessageDigest;

/**
 * MD5加密
 */
public class Md5Util {

	/**
	 * 返回32位小写MD5
	 */
	public static String getMD5Str(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = md.digest(str.getBytes("UTF-8"));
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < bytes.length; i++) {
				// "& 0xff" stops sign extension: byte -1 gives "ff", not "ffffffff". Byte 10 gives
				// "a", padded to "0a", so 16 bytes always give 32 characters.
				String hex = Integer.toHexString(bytes[i] & 0xff);
				if (hex.length() == 1) {
					sb.append("0");
				}
				sb.append(hex);
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}

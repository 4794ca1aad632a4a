/*
 * Checks formats by matching the whole string against a regex.
 */
package com.zt.mall.utils;

import java.util.regex.Pattern;

/**
 * 格式验证
 */
public class YanzUtils {

	/**
	 * 手机号
	 */
	public static boolean isMobile(String mobile) {
		// "13812345678" passes; "12812345678" fails on its second digit.
		return Pattern.matches("^1[3-9]\\d{9}$", mobile);
	}

	/**
	 * 固话(区号可带"-")
	 */
	public static boolean isgh(String tel) {
		// "010-12345678" and "12345678" both pass.
		return Pattern.matches("^(0\\d{2,3}-?)?\\d{7,8}$", tel);
	}

	/**
	 * 邮箱
	 */
	public static boolean checkEmail(String email) {
		return Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
	}
}

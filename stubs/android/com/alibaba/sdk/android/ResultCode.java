// Stand-in for the Alibaba trade SDK's ResultCode: a code and a message made from the args.
package com.alibaba.sdk.android;

public class ResultCode {

	public int code;
	public String message;

	public ResultCode(int code, String message) {
		this.code = code;
		this.message = message;
	}

	// 14: 参数错误, the args name the bad arguments
	public static ResultCode create(int code, Object... args) {
		StringBuilder sb = new StringBuilder(code == 14 ? "参数错误:" : "错误" + code + ":");
		for (Object arg : args) {
			sb.append(" ").append(arg);
		}
		return new ResultCode(code, sb.toString());
	}
}

// Stand-in for the Alibaba trade SDK's HttpHelper: a map as a URL query.
package com.alibaba.sdk.android.util;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

public class HttpHelper {

	public static String encodeRequest(Map params) {
		StringBuilder sb = new StringBuilder();
		try {
			Iterator it = params.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				if (sb.length() > 0) {
					sb.append("&");
				}
				sb.append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8")).append("=")
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return sb.toString();
	}
}

/*
 * Sends text fields and files in one multipart/form-data POST and reports whether the server
 * answered 200 with a JSON "result" of "success". All text parts are written first, then each
 * file's part header and bytes, then the closing boundary. Only after the body is closed is the
 * status read, and a 200 body is parsed with GjsonUtil.toMap.
 */
package com.zt.mall.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import com.zt.mall.entity.FormFile;

/**
 * 表单方式上传文件和参数(multipart/form-data)
 */
public class UpLoadFile {

	/**
	 * Fixed boundary; no field value or file content may contain this line, or the server would
	 * split the body in the wrong place.
	 */
	private static final String BOUNDARY = "---------7d4a6d158c9";

	/**
	 * 服务器返回200且result为success时返回true
	 */
	public static boolean post(String actionUrl, Map<String, String> params, FormFile[] files) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(actionUrl).openConnection();
		conn.setConnectTimeout(7000);
		conn.setReadTimeout(30000);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Charset", "UTF-8");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		// 文本参数
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				StringBuilder sb = new StringBuilder();
				sb.append("--").append(BOUNDARY).append("\r\n");
				sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"\r\n\r\n");
				// A null value is written as the text "null".
				sb.append(entry.getValue()).append("\r\n");
				out.write(sb.toString().getBytes("UTF-8"));
			}
		}
		// 文件
		if (files != null) {
			for (FormFile file : files) {
				StringBuilder sb = new StringBuilder();
				sb.append("--").append(BOUNDARY).append("\r\n");
				sb.append("Content-Disposition: form-data; name=\"").append(file.getParameterName())
						.append("\"; filename=\"").append(file.getFileName()).append("\"\r\n");
				sb.append("Content-Type: ").append(file.getContentType()).append("\r\n\r\n");
				out.write(sb.toString().getBytes("UTF-8"));
				// copy closes the file stream after reading it; the request stream stays open for
				// the next part.
				copy(new FileInputStream(file.getFile()), out);
				out.write("\r\n".getBytes("UTF-8"));
			}
		}
		// The closing delimiter is the boundary followed by two hyphens.
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		out.flush();
		out.close();

		// A non-200 status returns false without reading the body. I/O and JSON errors reach the
		// caller as exceptions.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			return false;
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		copy(conn.getInputStream(), bos);
		conn.disconnect();
		String result = GjsonUtil.toMap(bos.toString("UTF-8")).get("result").toString();
		return "success".equals(result);
	}

	/** 读完 in 写入 out,并关闭 in */
	private static void copy(InputStream in, OutputStream out) throws Exception {
		byte[] buffer = new byte[1024];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
	}
}

package com.gartavia.utils;

import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

public class JuHeWebParamsTools {

	/** 按 key 排序拼成 k1=v1&k2=v2, 值经 UTF-8 编码 */
	public static String paramEncode(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				String value = entry.getValue() == null ? "" : entry.getValue();
				sb.append(entry.getKey()).append('=').append(URLEncoder.encode(value, "UTF-8"));
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}

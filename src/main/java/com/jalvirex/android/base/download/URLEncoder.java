package com.jalvirex.android.base.download;

import com.jalvirex.android.app_engine.utils.StringUtils;

import java.io.UnsupportedEncodingException;

public class URLEncoder {

	public static String encode(String url, String enc) {
		if(StringUtils.isEmpty(url)) {
			return url;
		}
		// Without "//", indexOf returns -1, so index is 1 and only the first character stays
		// unencoded.
		int index = url.indexOf("//") + 2;
		String head = url.substring(0, index);
		String path = url.substring(index, url.length());
		String[] paths = path.split("/");
		StringBuffer urlBuilder = new StringBuffer();
		urlBuilder.append(head);

		for (int i = 0; i < paths.length; i++) {
			try {
				// Each segment is encoded on its own so "/" separators survive; the port, query and
				// parameter separators are put back and spaces become %20. A segment whose charset is
				// unsupported is left out.
				paths[i] = java.net.URLEncoder.encode(paths[i], enc).replace("+", "%20").replace("%3A", ":")
						.replace("%3F", "?").replace("%3D", "=").replace("%26", "&");
				urlBuilder.append(paths[i]);
				if (i < paths.length - 1) {
					urlBuilder.append("/");
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return urlBuilder.toString();
	}
}

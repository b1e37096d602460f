package com.selnotix.kmss.sys.modeling.datainit.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;

/**
 * Browser-dependent handling of download file names.
 */
public class UserAgentUtil {

	/**
	 * The file name for a Content-Disposition header: URL-encoded (spaces as %20) for IE and Edge,
	 * otherwise the UTF-8 bytes read as ISO-8859-1.
	 */
	public static String encodeFileName(HttpServletRequest request, String fileName)
			throws UnsupportedEncodingException {
		String userAgent = request.getHeader("User-Agent");
		userAgent = userAgent == null ? "" : userAgent.toUpperCase();
		if (userAgent.contains("MSIE") || userAgent.contains("TRIDENT") || userAgent.contains("EDGE")) {
			return URLEncoder.encode(fileName, "UTF-8").replace("+", "%20");
		}
		return new String(fileName.getBytes("UTF-8"), "ISO8859-1");
	}
}

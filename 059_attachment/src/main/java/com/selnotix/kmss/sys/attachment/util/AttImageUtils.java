package com.selnotix.kmss.sys.attachment.util;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Browser caching of attachment pictures.
 */
public class AttImageUtils {

	/** How long a browser may keep a picture. */
	public static final long MAX_AGE_SECONDS = 7 * 24 * 3600L;

	/**
	 * For pictures (by content type or file name): answers 304 when the browser already holds the
	 * picture (If-Modified-Since or If-None-Match sent) and returns true; otherwise marks the
	 * answer cacheable and returns false. Other files are left alone (false).
	 */
	public static boolean cacheConsulation(HttpServletRequest request, HttpServletResponse response,
			String contentType, String fileName) {
		boolean picture = (contentType != null && contentType.startsWith("image"))
				|| ImageCompressUtils.isImageType(SysAttViewerUtil.getExtName(fileName));
		if (!picture) {
			return false;
		}
		if (request.getHeader("If-Modified-Since") != null || request.getHeader("If-None-Match") != null) {
			response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
			return true;
		}
		response.setHeader("Cache-Control", "private, max-age=" + MAX_AGE_SECONDS);
		response.setDateHeader("Last-Modified", System.currentTimeMillis());
		response.setDateHeader("Expires", System.currentTimeMillis() + MAX_AGE_SECONDS * 1000);
		return false;
	}
}

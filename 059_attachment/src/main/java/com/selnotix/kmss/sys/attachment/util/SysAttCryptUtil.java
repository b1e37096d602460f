package com.selnotix.kmss.sys.attachment.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The "userkey" of large-file uploads: the upload page sends its fields (md5, filesize, time)
 * as a URL-safe Base64 query string.
 */
public class SysAttCryptUtil {

	/** The query string of the userkey, e.g. "md5=...&filesize=...&time=...". */
	public static String decrypt(String userKey) {
		return new String(Base64.getUrlDecoder().decode(userKey.trim()), StandardCharsets.UTF_8);
	}
}

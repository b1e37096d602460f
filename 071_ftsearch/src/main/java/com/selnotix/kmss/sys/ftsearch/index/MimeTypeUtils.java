package com.selnotix.kmss.sys.ftsearch.index;

import com.selnotix.kmss.util.FileMimeTypeUtil;
import com.selnotix.kmss.util.StringUtil;

/**
 * The content type for a file name or a bare extension ("report.doc" or "doc").
 */
public class MimeTypeUtils {

	/**
	 * Null or unknown names give null.
	 */
	public static String getMimeType(String fileName) {
		if (StringUtil.isNull(fileName)) {
			return null;
		}
		String name = fileName.indexOf('.') < 0 ? "file." + fileName : fileName;
		return FileMimeTypeUtil.getContentType(name);
	}
}

/*
 * Maps a file name to a content type by its extension: a static table of lowercase extensions is
 * filled once from a flat pair list, and lookups that miss fall back to the JDK's file name map.
 */
package com.selnotix.kmss.util;

import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * 文件 MIME 类型：the content type for a file name, by its extension.
 */
public class FileMimeTypeUtil {

	/**
	 * Keys are lowercase extensions without the dot; only the static block below writes to it.
	 */
	private static final Map<String, String> TYPES = new HashMap<String, String>();

	static {
		// Extensions and content types alternate, so the array length must stay even or the
		// pairs[i + 1] read below runs past the end.
		String[] pairs = { "doc", "application/msword", "dot", "application/msword",
				"docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
				"xls", "application/vnd.ms-excel",
				"xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
				"ppt", "application/vnd.ms-powerpoint",
				"pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation",
				"pdf", "application/pdf", "wps", "application/kswps", "et", "application/kset",
				"dps", "application/ksdps", "ofd", "application/ofd", "rtf", "application/rtf",
				"txt", "text/plain", "csv", "text/csv", "htm", "text/html", "html", "text/html",
				"mht", "message/rfc822", "xml", "text/xml", "json", "application/json",
				"js", "application/javascript", "css", "text/css", "jpg", "image/jpeg",
				"jpeg", "image/jpeg", "png", "image/png", "gif", "image/gif", "bmp", "image/bmp",
				"svg", "image/svg+xml", "ico", "image/x-icon", "tif", "image/tiff",
				"tiff", "image/tiff", "mp3", "audio/mpeg", "wav", "audio/x-wav",
				"mp4", "video/mp4", "avi", "video/x-msvideo", "flv", "video/x-flv",
				"zip", "application/zip", "rar", "application/x-rar-compressed",
				"7z", "application/x-7z-compressed", "gz", "application/gzip",
				"swf", "application/x-shockwave-flash" };
		// Steps by two, so pairs[0] "doc" becomes the key for pairs[1].
		for (int i = 0; i < pairs.length; i += 2) {
			TYPES.put(pairs[i], pairs[i + 1]);
		}
	}

	/**
	 * The content type for the file name's extension, or null when it is not known.
	 */
	public static String getContentType(String fileName) {
		if (StringUtil.isNull(fileName)) {
			return null;
		}
		int index = fileName.lastIndexOf('.');
		// Takes the text after the last dot and lowers its case: "a.tar.GZ" looks up "gz", while
		// "README" has no dot and gets null.
		String type = index < 0 ? null
				: TYPES.get(fileName.substring(index + 1).toLowerCase());
		// Unknown extensions, names without a dot and names ending in a dot go to the FileNameMap,
		// which may also return null.
		return type != null ? type : URLConnection.getFileNameMap().getContentTypeFor(fileName);
	}
}

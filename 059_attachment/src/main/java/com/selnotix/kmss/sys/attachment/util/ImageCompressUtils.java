package com.selnotix.kmss.sys.attachment.util;

import java.util.Arrays;
import java.util.List;

/**
 * Which uploaded files are pictures that may be compressed.
 */
public class ImageCompressUtils {

	private static final List<String> IMAGE_TYPES = Arrays.asList("jpg", "jpeg", "png", "bmp", "gif");

	/** Whether the extension (with or without the dot, any case) is a picture type. */
	public static boolean isImageType(String extName) {
		if (extName == null) {
			return false;
		}
		String ext = extName.startsWith(".") ? extName.substring(1) : extName;
		return IMAGE_TYPES.contains(ext.toLowerCase());
	}
}

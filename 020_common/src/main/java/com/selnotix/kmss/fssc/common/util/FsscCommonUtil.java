/*
 * Stateless static helpers for the expense modules that check the config directory, match
 * delimiter-joined text and file extensions, merge JSON arrays and build HQL conditions; the only
 * shared state is the fixed extension list.
 */
package com.selnotix.kmss.fssc.common.util;

import com.selnotix.kmss.framework.util.PluginConfigLocationsUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;

import net.sf.json.JSONArray;

/**
 * 费控公共方法
 */
public class FsscCommonUtil {

	private static final String[] IMAGE_EXTENSIONS = { "jpg", "jpeg", "png", "gif", "bmp" };

	/**
	 * 模块（如 "/fssc/cmb/"）是否已安装：其配置目录存在
	 */
	public static boolean checkHasModule(String modulePath) {
		// exists() is true for a file or a directory at the joined path, and the join is plain
		// concatenation, so modulePath must bring its own separators.
		return new File(PluginConfigLocationsUtil.getKmssConfigPath() + modulePath).exists();
	}

	/**
	 * 以分隔符连接的值中是否含有value（value可带结尾的分隔符）：
	 * isContain("CBS;CMB", "CMB", ";") 与 isContain("1;2;", "1;", ";") 为true，isContain("11;2", "1;", ";") 为false
	 */
	public static boolean isContain(String values, String value, String split) {
		if (StringUtil.isNull(values) || StringUtil.isNull(value)) {
			return false;
		}
		// Adding a trailing separator to the value, and wrapping values in separators, lets only
		// whole items match: "A;B" with "B" searches ";A;B;" for ";B;".
		String item = value.endsWith(split) ? value : value + split;
		return (split + values + split).contains(split + item);
	}

	/**
	 * 把source中的元素追加到target
	 */
	public static JSONArray concatTwoJSON(JSONArray target, JSONArray source) {
		if (source != null) {
			// Appends into target itself and returns that same instance; a null source leaves
			// target as it was.
			target.addAll(source);
		}
		return target;
	}

	/**
	 * 文件名是否为图片（按扩展名）
	 */
	public static boolean isImageFile(String fileName) {
		if (StringUtil.isNull(fileName) || fileName.lastIndexOf('.') < 0) {
			return false;
		}
		// Only the text after the last dot counts: "a.jpg.txt" gives txt and false, and a name
		// ending in a dot gives an empty extension and false.
		String ext = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
		return Arrays.asList(IMAGE_EXTENSIONS).contains(ext);
	}

	/**
	 * "item not in (...)"的HQL条件；values为空时为恒真条件
	 */
	public static String buildLogicNotIN(String item, Collection<?> values) {
		if (values == null || values.isEmpty()) {
			return "1=1";
		}
		return "not (" + HQLUtil.buildLogicIN(item, values) + ")";
	}
}

/*
 * Computes the MD5 of a file under the web content directory, preferring its "._min_." sibling
 * when that exists. The result is stored in Md5Cache under the context's name and also returned.
 * If neither file exists, it returns null and the cache is left unchanged.
 */
package com.selnotix.kmss.sys.mobile.md5;

import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.util.MD5Util;

import java.io.File;

public class Md5Task {
	
	public String run(Md5Context context) throws Exception {
		String result = null;
		String fileName = context.getFileName();
		File file = getFile(getMinFileName(fileName));
		// Falls back to the plain file when the minified variant is absent.
		if (!file.exists()) {
			file = getFile(fileName);
		}
		if (file.exists()) {
			result = MD5Util.getMD5String(file);
			Md5Cache.put(context.getName(), result);
		}
		return result;
	}
	
	private File getFile(String fileName) {
		File location = new File(ConfigLocationsUtil.getWebContentPath());
		return new File(location, fileName);
	}
	
	/**
	 * Inserts "._min_." before the last extension, e.g. "js/app.js" becomes "js/app._min_.js"; a
	 * name with no dot gives null.
	 */
	private String getMinFileName(String fileName) {
		if (fileName.lastIndexOf(".") > -1) {
			return fileName.substring(0, fileName.lastIndexOf(".")) + "._min_." + fileName.substring(fileName.lastIndexOf(".") + 1);
		}
		return null;
	}

}

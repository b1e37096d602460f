/*
 * Includes the tag body only when a file or directory exists at the given path under the
 * configuration root. Each answer is cached per path in a static map.
 */
package com.selnotix.kmss.web.taglib;

import com.selnotix.kmss.framework.util.PluginConfigLocationsUtil;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.jsp.tagext.BodyTagSupport;

public class IfModuleExist extends BodyTagSupport {

	private static final long serialVersionUID = 6674919175582336050L;

	private static final Map<String,Boolean> modules = new ConcurrentHashMap<String, Boolean>();
	
	private String path;

	/**
	 * Only the first check for a path touches the file system. After that the cached answer is
	 * used, so later additions or removals are not seen.
	 */
	private boolean moduleExist(String path) {
		Boolean exist = modules.get(path);
		if (exist == null) {
			exist = new File(PluginConfigLocationsUtil.getKmssConfigPath() + path).exists();
			modules.put(path, exist);
		}
		return exist;
	}
	
	@Override
	public int doStartTag() {
		if (!moduleExist(getPath())) {
			return SKIP_BODY;
		} else {
			return EVAL_BODY_INCLUDE;
		}
	}
	
	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}

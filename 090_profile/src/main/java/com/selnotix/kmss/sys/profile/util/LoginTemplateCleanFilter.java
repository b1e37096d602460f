/*
 * Filename filter that picks image files to delete. A name is accepted only when it is not
 * login_title.png, does not start with single_random_login_bg, and appears nowhere in the given
 * config text, so images the configuration still mentions are kept.
 */
package com.selnotix.kmss.sys.profile.util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * 筛选出待清理的登录模板图片文件名
 */
public class LoginTemplateCleanFilter implements FilenameFilter {
	private final String config;

	private List<String> noCleanNames;

	public LoginTemplateCleanFilter(String config) {
		this.config = config;
		noCleanNames = new ArrayList<String>();
		noCleanNames.add("login_title.png");
	}

	@Override
	public boolean accept(File dir, String name) {
		// The config check is a plain substring test, so a name found inside any longer text of
		// the config also survives.
		if (!noCleanNames.contains(name) && !config.contains(name) && !name.startsWith("single_random_login_bg")) {
			return true;
		}
		return false;
	}

}

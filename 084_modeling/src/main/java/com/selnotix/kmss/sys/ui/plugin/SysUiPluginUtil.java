package com.selnotix.kmss.sys.ui.plugin;

import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.sys.ui.xml.model.SysUiPortlet;
import com.selnotix.kmss.sys.ui.xml.model.SysUiSource;
import com.selnotix.kmss.sys.ui.xml.model.SysUiTheme;
import com.selnotix.kmss.util.StringUtil;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry of the portal's portlets and data sources (keyed by id, filled by the modules that
 * register them) and of the page themes, one per folder under /sys/ui/extend/theme.
 */
public class SysUiPluginUtil {

	private static final String THEME_ROOT = "/sys/ui/extend/theme/";

	private static final Map<String, SysUiPortlet> PORTLETS = new ConcurrentHashMap<String, SysUiPortlet>();

	private static final Map<String, SysUiSource> SOURCES = new ConcurrentHashMap<String, SysUiSource>();

	private static final Map<String, SysUiTheme> THEMES = new ConcurrentHashMap<String, SysUiTheme>();

	public static Map<String, SysUiPortlet> getPortlets() {
		return PORTLETS;
	}

	public static Map<String, SysUiSource> getSources() {
		return SOURCES;
	}

	/**
	 * The theme with this id, or null when the web application has no folder for it.
	 */
	public static SysUiTheme getThemeById(String id) {
		if (StringUtil.isNull(id) || id.contains("/") || id.contains("\\") || id.contains("..")) {
			return null;
		}
		SysUiTheme theme = THEMES.get(id);
		if (theme == null) {
			String path = THEME_ROOT + id;
			if (new File(ConfigLocationsUtil.getWebContentPath() + path).isDirectory()) {
				theme = new SysUiTheme(id, path);
				THEMES.put(id, theme);
			}
		}
		return theme;
	}
}

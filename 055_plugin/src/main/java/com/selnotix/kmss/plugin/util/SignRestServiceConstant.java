/*
 * Holds status codes and three path lists that the static initializer fills once. The lists are
 * public and modifiable, so they hold the entries added here plus any changes other code makes at
 * run time.
 */
package com.selnotix.kmss.plugin.util;

import java.util.ArrayList;
import java.util.List;

public final class SignRestServiceConstant {

	public static final int RETURN_STATUS_101 = 101;

	public static final int RETURN_STATUS_102 = 102;

	public static final int RETURN_STATUS_200 = 200;


	/**
	 * Shares the value 0 with SPECIAL_STATUS, so only the place of use tells the two apart.
	 */
	public static final int ADDLOG_ERROR = 0;

	// 特殊处理，未知处理
	public static final int SPECIAL_STATUS = 0;

	public static final int UNDETERMINED_STATUS = 1;

	public static final String METHOD_VALUE_SPECIAL = "special";

	public static final String METHOD_VALUE_COMMON = "common";

	public static List<String> list = new ArrayList<String>();

	public static List<String> directoryPathListEnds = new ArrayList<String>();
	
	public static List<String> definePathList = new ArrayList<String>();

	static {
		// Entries are regular-expression strings over slash-separated paths, where "\\." matches a
		// literal dot; for example, "a/b.iml" fits the first entry.
		list.add(".+\\.(license|project|classpath|kmss_plugin|iml|DS_Store)$");
		list.add(".+\\/WEB-INF/KmssConfig/(admin.properties|sso-config.properties|kmssconfig.properties|LRToken|ftSearchConfig.xml)$");
		list.add(".+\\/WEB-INF/(reportConfig.xml|reportConfig4linux.xml|reportConfig4windows.xml)$");
		list.add(".+\\/log4j.properties$");
		list.add("WebContent/.+/.+/xform/.+");
		list.add("WebContent/.+/.+/mobile/.+\\._min_\\.(js|css)$");
		list.add("WebContent/.+\\._min_\\.(js|css)$");
		list.add(".+\\/.gitignore$");
		list.add(".+\\/README.md$");
		list.add(".+\\/md5.txt$");
		list.add(".+\\/version.info$");

		// Unlike the regex list, these are plain name endings such as ".svn" and ".idea", with no
		// pattern syntax.
		directoryPathListEnds.add(".svn");
		directoryPathListEnds.add(".settings");
		directoryPathListEnds.add(".gitignore");
		directoryPathListEnds.add(".classpath");
		directoryPathListEnds.add(".kmss_plugin");
		directoryPathListEnds.add("org.eclipse.jdt.core.prefs");
		directoryPathListEnds.add(".git");

		// idea 添加的文件
		directoryPathListEnds.add(".idea");
		directoryPathListEnds.add(".gitlab");
		directoryPathListEnds.add(".vscode");
		directoryPathListEnds.add(".iml");
		
		
		//不考虑前缀的文件夹全匹配，包含文件也事件文件夹全包含
		//如： xform/testMobile/xform 全匹配xform  单条件验证
		definePathList.add("WebContent/.+/.+/xform"); //如： xform/testMobile/xform
		// As regexes, the entry above matches a folder such as "WebContent/a/b/xform" in full, and
		// this one matches anything beneath it, e.g. "WebContent/a/b/xform/index.html".
		definePathList.add("WebContent/.+/.+/xform/.+"); //如： xform/testMobile/xform/inde.html
		definePathList.add("WebContent/xform");
		definePathList.add("WebContent/sys/portal/page");
		definePathList.add("WebContent/WEB-INF/classes");
	}
}

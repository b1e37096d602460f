/*
 * Relative project paths built from the "WebContent" and "src" roots, inherited as constants by
 * implementing classes such as ResourceUtil.
 */
package com.selnotix.kmss.plugin.util;

public interface ResourceContant {

	public static final String PATH_WEB = "WebContent";
	
	/**
	 * Same value as PATH_WEB, so JSP and web paths cannot be told apart by prefix.
	 */
	public static final String PATH_JSP = PATH_WEB;
	
	public static final String PATH_CONFIG = PATH_WEB + "/WEB-INF/KmssConfig";
	
	public static final String PATH_LIB = PATH_WEB + "/WEB-INF/lib";
	
	public static final String PATH_CLASSES = PATH_WEB + "/WEB-INF/classes";
	
	
	public static final String PATH_SRC = "src";
	
	public static final String PATH_SRC_FULL = PATH_SRC + "/com/selnotix/kmss";
	
	public static final String FOLDER_CDP_PATCH = "cdp#patch";
	
	public static final String PATH_CDP_PATCH_VERSIONFILE  = "cdpversion.txt";
}

/*
 * Translates project-relative file paths into module paths and component paths, and converts
 * between class-style names and underscore folder names. getModulePath strips a known root and
 * then asks isModulePath, which probes the file system relative to the current working directory,
 * so results depend on where the process runs.
 */
package com.selnotix.kmss.plugin.util;

import java.io.File;

public class ResourceUtil implements ResourceContant {
	
	/**
	 * 模块java定义文件夹
	 */
	private static final String[] MODULE_JAVA_FOLDER = { "actions", "dao", "forms", "model", "service" };

	/**
	 * 根据java文件或模块文件夹路径（java、config、webcontent），得到模块相对路径
	 * 若src/com/selnotix/kmss/sys/agenda/dao/impl/SysAgendaModuleDaoImpl.java，会只返回sys/agenda
	 */
	public static String getModulePath(String s_path) {
		// The config root is tested before the web root because it lies inside WebContent; in the
		// other order, "WEB-INF/KmssConfig" would stay in the module path.
		if (s_path.startsWith(PATH_SRC_FULL + "/")) {
			s_path = s_path.substring(PATH_SRC_FULL.length() + 1);
		} else if (s_path.startsWith(PATH_CONFIG + "/")) {
			s_path = s_path.substring(PATH_CONFIG.length() + 1);
		} else if (s_path.startsWith(PATH_WEB + "/")) {
			s_path = s_path.substring(PATH_WEB.length() + 1);
		} else {
			return null;
		}
		String[] pathArr = s_path.split("/");
		if (pathArr.length < 2)
			return null;
		s_path = pathArr[0];
		// Grows the path one segment at a time and stops at the first match, so for
		// sys/agenda/dao/impl the first candidate is sys/agenda; a single-segment path is never
		// tested.
		for (int i = 1; i < pathArr.length; i++) {
			s_path = s_path + "/" + pathArr[i];
			// 从上一层遍历到深层，找到第一次为true的，也就是根部
			if (isModulePath(s_path)) {
				return s_path;
			}
		}
		return null;
	}

	/**
	 * 传入的路径是否为模块路径
	 */
	public static boolean isModulePath(String path) {
		// A folder counts as a module once at least three of the five expected source folders
		// exist under PATH_SRC_FULL.
		int count = 0;
		for (int i = 0; i < MODULE_JAVA_FOLDER.length; i++) {
			File tmp = new File(PATH_SRC_FULL + "/" + path + "/" + MODULE_JAVA_FOLDER[i]);
			if (tmp.exists())
				count++;
			if (count >= 3)
				return true;
		}
		return false;
	}
	
	/**
	 * "SysAgendaMain" becomes "sys_agenda_main"; an empty string throws at charAt(0).
	 */
	public static String modelToJspFolder(String model){
		StringBuffer folderName = new StringBuffer();
		folderName.append(Character.toLowerCase(model.charAt(0)));
		for(int i=1; i<model.length(); i++){
			char c = model.charAt(i);
			if(Character.isUpperCase(c)){
				folderName.append('_');
				c = Character.toLowerCase(c);
			}
			folderName.append(c);
		}
		return folderName.toString();
	}
	
	/**
	 * Inverse of modelToJspFolder: "sys_agenda_main" becomes "SysAgendaMain", and a trailing
	 * underscore is dropped.
	 */
	public static String jspFolderToModel(String folderName){
		StringBuffer model = new StringBuffer();
		model.append(Character.toUpperCase(folderName.charAt(0)));
		boolean isNextUpper = false;
		for(int i=1; i<folderName.length(); i++){
			char c = folderName.charAt(i);
			if(c == '_'){
				isNextUpper = true;
				continue;
			}
			if(isNextUpper){
				c = Character.toUpperCase(c);
				isNextUpper = false;
			}
			model.append(c);
		}
		return model.toString();
	}

	/**
	 * 将项目文件路径映射为组件文件路径
	 */
	public static String projectPath2ComponentPath(String filePath) {
		// Lib and config are tested before the web root because both lie inside it, e.g.
		// "WebContent/WEB-INF/lib/a.jar" gives "jar/a.jar"; unmatched paths come back unchanged.
		if (filePath.startsWith(PATH_LIB)) {
			return "jar" + filePath.substring(PATH_LIB.length());
		}
		if (filePath.startsWith(PATH_CONFIG)) {
			return "config" + filePath.substring(PATH_CONFIG.length());
		}
		if (filePath.startsWith(PATH_SRC_FULL)) {
			return "src" + filePath.substring(PATH_SRC_FULL.length());
		}
		if (filePath.startsWith(PATH_WEB)) {
			return "jsp" + filePath.substring(PATH_WEB.length());
		}
		return filePath;
	}

}

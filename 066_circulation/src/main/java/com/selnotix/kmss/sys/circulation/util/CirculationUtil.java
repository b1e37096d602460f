/*
 * Picks an icon class name for a file from its last extension, lowercased. Blank names and names
 * without a dot get the default class, and listed extensions map to shared classes. Any other
 * extension becomes "icon_" plus the extension.
 */
package com.selnotix.kmss.sys.circulation.util;

import com.selnotix.kmss.util.StringUtil;

public class CirculationUtil {

	/**
	 * 根据文件名获取icon类型
	 * @param fileName
	 */
	public static String GetIconClassByFileName(String fileName){

		//如果为空返回默认的图标class
		if(StringUtil.isNull(fileName)){
			return "icon_documents";
		}

		//没有扩展名时返回默认的图标class
		if(fileName.lastIndexOf(".") < 0){
			return "icon_documents";
		}

		//获取文件的扩展名
		String fileExt = fileName.substring(fileName.lastIndexOf("."));

		//转换为小写
		if(StringUtil.isNotNull(fileExt)){
			fileExt = fileExt.toLowerCase();
		}

		//根据文件扩展名拼接class
		switch (fileExt) {
			case ".audio":
				return "icon_aud";
			case ".rmvb":
				return "icon_rmvb";
			case ".rm":
				return "icon_rmvb";
			case ".gz":
				return "icon_zip";
			case ".rar":
				return "icon_zip";
			case ".zip":
				return "icon_zip";
			case ".tar":
				return "icon_zip";
			case ".jpg":
				return "icon_jpg";
			case ".jpeg":
				return "icon_jpg";
			case ".txt":
				return "icon_text";
			case ".ppt":
				return "icon_ppt";
			case ".pptx":
				return "icon_ppt";
			case ".xls":
				return "icon_excel";
			case ".xlsx":
				return "icon_excel";
			case ".doc":
				return "icon_word";
			case ".docx":
				return "icon_word";
			case ".pst":
				return "icon_outlook";
			default:
				// Unlisted extensions drop the dot: ".pdf" gives "icon_pdf", and a name ending in
				// "." gives "icon_".
				return "icon_"+fileExt.substring(1);
		}
	}
}

/*
 * Returns the converter process port: the kmss.converter.processport setting from ConfigUtil when
 * it is not blank, otherwise 5656; a parsed value replaces the stored default for later calls.
 */
package com.selnotix.kmss.sys.filestore.api.util;

public class CommandUtil {
	
	
	private static int FILECONVERTINFO=5656;
	
	public static int getProcessPort(){
		String port = ConfigUtil.getValueByKey("kmss.converter.processport");
		if(port!=null&&port.trim().length()>0){
			FILECONVERTINFO = Integer.parseInt(port);
		}
		return FILECONVERTINFO;
	}
	
	
}

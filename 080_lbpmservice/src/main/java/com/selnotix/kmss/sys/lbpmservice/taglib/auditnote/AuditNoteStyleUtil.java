/*
 * Reports whether the Ding handler icon is enabled, and always answers false.
 */
package com.selnotix.kmss.sys.lbpmservice.taglib.auditnote;

public class AuditNoteStyleUtil {
	
	public static boolean enableDingHandlerIcon(){
		return false;
	}

}

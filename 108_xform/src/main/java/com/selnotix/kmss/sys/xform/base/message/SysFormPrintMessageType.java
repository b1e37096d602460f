/*
 * Holds the type string that triggers the print template directory cleanup.
 */
package com.selnotix.kmss.sys.xform.base.message;

public class SysFormPrintMessageType {
	/**
	 * print模板jsp更新
	 */
	public static final String SYS_FORM_PRINT_TMP_JSP_UPDATE = "sysFormPrintTmpJspUpdate";
}

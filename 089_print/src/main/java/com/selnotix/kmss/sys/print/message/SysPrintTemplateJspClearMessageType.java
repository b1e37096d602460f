package com.selnotix.kmss.sys.print.message;

import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;

/**
 * 打印模板JSP文件清除
 */
public class SysPrintTemplateJspClearMessageType implements IMessage{
	/**
	 * 打印模板JSP文件清除
	 */
	public static final String PRINT_MESSAGE_TEMPLATE_JSP_CLEAR = "printMessageTemplateJspClear";
	/**
	 * 打印模板JSP文件清除(历史版本)
	 */
	public static final String PRINT_MESSAGE_TEMPLATE_HISTORY_JSP_CLEAR = "printMessageTemplateHisJspClear";
}

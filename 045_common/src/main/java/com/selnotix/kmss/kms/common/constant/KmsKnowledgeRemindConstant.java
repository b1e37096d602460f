/*
 * String codes for knowledge-reminder settings and tasks: status, reminder mode, scope, document
 * module and task module, plus two date patterns. The same codes repeat across groups, so a value
 * such as "00" or "10" only has meaning together with its group.
 */
package com.selnotix.kmss.kms.common.constant;

/**
 * 知识提醒配置常量类
 * 
 */
public class KmsKnowledgeRemindConstant {

	/**
	 * --------------------知识提醒配置------------------
	 */

	// 提醒状态（同Quartz状态常量）
	public static final String REMIND_STATUS_CLOSE = "00"; // 无效(禁用)
	public static final String REMIND_STATUS_OPEN = "10"; // 有效(启用)
	
	// 提醒方式
	public static final String REMIND_TYPE_BATCH = "00"; // 批量提醒
	public static final String REMIND_TYPE_SINGLE = "10"; // 单个提醒
	
	// 提醒范围
	public static final String REMIND_CATEGORY_EXPIRE = "00"; // 过期
	public static final String REMIND_CATEGORY_INVALID = "10"; // 失效
	
	// 文档模块
	public static final String REMIND_DOC_TYPE_MULTI = "00"; // 多文档
	public static final String REMIND_DOC_TYPE_WIKI = "10"; // 百科
	public static final String REMIND_DOC_TYPE_KEM = "20"; // 经验
	public static final String REMIND_DOC_TYPE_ISO = "30"; // 规范
	
	/**
	 * --------------------知识提醒任务------------------
	 */
	public static final String MODULE_KNOWLEDGE = "10"; // 百科
	public static final String MODULE_KEM = "20"; // 经验
	public static final String MODULE_ISO = "30"; // 规范
	
	/**
	 * Pattern with a 24-hour clock (HH) down to seconds; DATE_TYPE_DATE below keeps only the date
	 * part.
	 */
	public static final String DATE_TYPE_24 = "yyyy-MM-dd HH:mm:ss";
	public static final String DATE_TYPE_DATE = "yyyy-MM-dd";

}

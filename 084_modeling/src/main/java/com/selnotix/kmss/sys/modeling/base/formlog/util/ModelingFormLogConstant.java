package com.selnotix.kmss.sys.modeling.base.formlog.util;

/**
 * 数据修改日志-常量
 */
public class ModelingFormLogConstant {
	/**
	 * 修改类型：0新增
	 */
	public static final String MODIFIED_TYPE_NEW = "0";
	/**
	 * 修改类型：1修改
	 */
	public static final String MODIFIED_TYPE_UPDATE = "1";
	/**
	 * 修改类型：2 删除
	 */
	public static final String MODIFIED_TYPE_DEL = "2";
}

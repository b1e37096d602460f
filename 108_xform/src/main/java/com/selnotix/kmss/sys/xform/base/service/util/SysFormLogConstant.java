/*
 * String codes for the kind of field change: new, update and delete.
 */
package com.selnotix.kmss.sys.xform.base.service.util;

public class SysFormLogConstant {

	//修改类型-新增
	public static final String MODIFIED_TYPE_NEW = "0";

	//修改类型-更改
	public static final String MODIFIED_TYPE_UPDATE = "1";

	//修改类型-删除
	public static final String MODIFIED_TYPE_DEL = "2";
}

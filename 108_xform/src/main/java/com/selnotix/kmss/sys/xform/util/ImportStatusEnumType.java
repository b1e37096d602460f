package com.selnotix.kmss.sys.xform.util;

/**
 * 表单多语言导入的结果状态
 */
public enum ImportStatusEnumType {
	/** 导入成功 */
	SUCESS,
	/** 找不到对应的模板记录 */
	IMPORT_STATUS_NO_RECORD,
	/** 导入数据的修改时间与模板的修改时间不一致 */
	IMPORT_STATUS_ERROR_ALTERTIME,
	/** 类型不匹配或者其他原因 */
	IMPORT_STATUS_OTHER
}

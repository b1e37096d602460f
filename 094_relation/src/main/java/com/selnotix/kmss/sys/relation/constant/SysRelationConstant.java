/*
 * String codes for relation entry kinds, "1" to "9", plus the type names "string", "number" and
 * "date" for extended form parameters. The entry form matches its fdType against the kind codes
 * with equals.
 */
package com.selnotix.kmss.sys.relation.constant;

public interface SysRelationConstant {
	/**
	  * 快速关联
	  */
	 String ENTRY_FTSEARCH = "1";
	 /**
	  * 高级关联
	  */
	 String ENTRY_ADVANCEDSEARCH = "2";
	 /**
		 * 拓展关联
		 */
	 String ENTRY_EXTENDSEARCH = "3";
	 /**
		 * 静态新闻
		 */
	 String ENTRY_STATICPAGE = "4";
	 /**
		 * 文档介绍页
		 */
	 String ENTRY_DOCPAGE = "5";
  	 /**
		 * 自定义文本
		 */
	 String ENTRY_TEXT = "6";
 	 /**
		 * 主文档数据
		 */
	 String ENTRY_MAIN_DATA = "7"; 
	 
	String ENTRY_PERSON = "8"; 
	
	String ENTRY_CHART = "9"; 

	 //扩展表单属性类型
	String FOREIGN_PARAM_TYPE_STRING = "string"; //文本

	String FOREIGN_PARAM_TYPE_NUMBER = "number"; //数字

	String FOREIGN_PARAM_TYPE_DATE = "date"; //日期
}

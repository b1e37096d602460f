/*
 * String keys under which a property type's extra settings are stored, such as default value,
 * length, scale, option source and date type, plus the fixed values some of those keys take.
 */
package com.selnotix.kmss.sys.property.constant;

/**
 * 扩展类型参数常量
 */
public interface IParamConstant {

	public final static String PARAM_DEFAULT_VALUE = "fd_default_value";// 默认值

	public final static String PARAM_FIELD_LENGTH = "fd_field_length";// 字段长度

	public final static String PARAM_FIELD_SCALE = "fd_scale";// Double小数位

	public final static String PARAM_OPTIONS_SOURCE = "fd_options_source";// 选项来源，用来控制是sql或input

	public final static String PARAM_OPTIONS_SOURCE_INPUT = "input";

	public final static String PARAM_OPTIONS_SOURCE_SQL = "sql";

	public final static String PARAM_OPTIONS_SOURCE_INPUT_OPTIONS = "fd_options";// 选项来源是输入时，保存的选项

	public final static String PARAM_OPTIONS_SOURCE_SQL_DATASOURCE = "fd_data_source";// 选项来源是SQL时，保存的sql所选的数据库名称

	public final static String PARAM_OPTIONS_SOURCE_SQL_SQL = "fd_sql";// 选项来源是SQL时，保存的sql语句

	/**
	 * Default option query, returning an id column and a value column from sys_property_val.
	 */
	public final static String DEFAULT_SQL = "select fd_id , fd_property_value  from sys_property_val";

	public final static String PARAM_DATE_TYPE = "fd_date_type";

	/**
	 * These three values are the same strings as ITypeConstant's TYPE_DATETIME, TYPE_DATE and
	 * TYPE_TIME.
	 */
	public final static String DATE_TYPE_DATE_TIME = "DateTime";

	public final static String DATE_TYPE_DATE = "Date";

	public final static String DATE_TYPE_TIME = "Time";

	public final static String PARAM_ORG_TYPE = "fd_org_type";

	public final static String PARAM_DIALOG_JS = "fd_dialog_js";
	
	/**
	 * Same key string as PARAM_OPTIONS_SOURCE_SQL_DATASOURCE, so both constants address one entry
	 * in a parameter map.
	 */
	public final static String PARAM_TREE_DATASOURCE = "fd_data_source";

}

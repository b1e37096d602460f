/*
 * Shared constants: integer codes for create, update and delete, date patterns with display names
 * for year and month units, SQL-type keys and backup-unit codes.
 */
package com.selnotix.kmss.sys.auditlog.interfaces;

public abstract class SysAuditlogConstant {

	public static final int OPT_CREATE = 1; // 创建

	public static final int OPT_UPDATE = 2; // 更新

	public static final int OPT_DELETE = 3; // 删除

	public static final String OPT_UNIT_YEAR_FORMAT = "yyyy"; // 年度格式的日期串

	public static final String OPT_UNIT_YEAR_FORMAT_NAME = "yyyy年"; // 年度格式的日期串(名称显示用)

	public static final String OPT_UNIT_MONTH_FORMAT = "yyyyMM"; // 月度格式的日期串

	public static final String OPT_UNIT_MONTH_FORMAT_NAME = "yyyy年MM月"; // 月度格式的日期串(名称显示用)

	public static final String SQL_TYPE_TABLE_CREATE = "createTable"; // 创建新表的SQL

	public static final String SQL_TYPE_INDEX_CREATE = "createIndex"; // 创建新索引的SQL
	
	/**
	 * Unit codes are boxed Integers: 1 for year, 2 for month; SysAuditlogConfig.getBackupUnit
	 * defaults to 1.
	 */
	public static final Integer OPT_BACK_UNIT_YEAR = 1;  //备份单位：年
	
	public static final Integer OPT_BACK_UNIT_MONTH = 2;  //备份单位：月

}

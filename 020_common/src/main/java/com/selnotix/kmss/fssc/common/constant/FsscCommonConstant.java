/*
 * Holds shared string constants: JDBC driver class names, the result strings for third-party
 * calls, the status codes of payment requests and the flag for internet-bank export, all as plain
 * strings.
 */
package com.selnotix.kmss.fssc.common.constant;

public class FsscCommonConstant {
	//数据库驱动Oracle
	public static final String FSSC_COMMON_DATABASE_DRIVE_ORACLE = "oracle.jdbc.driver.OracleDriver";
	//数据库驱动SQLServer
	public static final String FSSC_COMMON_DATABASE_DRIVE_SQLSERVER = "net.sourceforge.jtds.jdbc.Driver";
	/**
	 * Driver class names for MySQL and, on the next line, DB2, alongside the Oracle and SQL Server
	 * ones above.
	 */
	public static final String FSSC_COMMON_DATABASE_DRIVE_MYSQL = "com.mysql.jdbc.Driver";
	public static final String FSSC_COMMON_DATABASE_DRIVE_DB2 = "com.ibm.db2.jcc.DB2Driver"; 
	//调用第三方返回 成功字符串
	public static final String FSSC_COMMON_RESUT_SUCCESS = "success";
	//调用第三方返回 失败字符串
	public static final String FSSC_COMMON_RESUT_FAILURE = "failure";
	//付款单付款申请状态 待转单
	public static final String FSSC_PAYMENT_STATUS_1 = "1";
	//付款单付款申请状态 付款中
	public static final String FSSC_PAYMENT_STATUS_2 = "2";
	//付款单付款申请状态 已开户
	public static final String FSSC_PAYMENT_STATUS_10 = "10";
	//付款单付款申请状态 已驳回
	public static final String FSSC_PAYMENT_STATUS_11 = "11";
	//付款单付款申请状态 已转单
	public static final String FSSC_PAYMENT_STATUS_20 = "20";
	//付款单付款申请状态 待付款
	public static final String FSSC_PAYMENT_STATUS_30 = "30";
	//申请流程情况网银导入标示
	public static final String FSSC_INTERNET_BANK_EXPORT_YES = "1";
	/**
	 * Paired with the flag above, so "0" marks no export and "1" marks export.
	 */
	public static final String FSSC_INTERNET_BANK_EXPORT_NO = "0";
}

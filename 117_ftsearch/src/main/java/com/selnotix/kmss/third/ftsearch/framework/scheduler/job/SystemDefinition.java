/*
 * Names system property keys and database type values. Because loadProps treats every public
 * String constant as a key, "ORACLE" and "SYBASE" are looked up as keys too.
 */
package com.selnotix.kmss.third.ftsearch.framework.scheduler.job;

/**
 * 系统属性类
 * 此类中的属性值从Properties中获得
 * 
 */
public class SystemDefinition extends BaseDefinition {

    public static final String SYSProp_DSCode  = "DSCode";      // 数据源缩写

    public static final String SYSProp_FileSizeLimit  = "fileSizeLimit";
    public static final String SYSProp_DataFileRoot = "datafileroot";

    public static final String DBType_Oracle = "ORACLE";
    public static final String DBType_Sybase = "SYBASE";
    public static final String SYSProp_DBType      = "DBType"; // 数据库类型
}

package com.selnotix.kmss.db.oscar.schema;

import com.selnotix.kmss.sys.hibernate.tool.schema.internal.KmssSchemaFilterProvider;

/**
 * 神通数据库建表、更新表时使用的 schema 过滤器（与系统默认的相同：部分更新时只处理迁移表）。
 */
public class OscarSchemaFilterProvider extends KmssSchemaFilterProvider {
}

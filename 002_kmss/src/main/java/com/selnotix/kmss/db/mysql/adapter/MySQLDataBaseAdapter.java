package com.selnotix.kmss.db.mysql.adapter;

import com.selnotix.kmss.framework.hibernate.hqlfunction.dialect.KmssMySQL5Dialect;
import com.selnotix.kmss.sys.admin.dbchecker.checker.dialect.DialectExt;
import com.selnotix.kmss.sys.admin.dbchecker.checker.dialect.MySQL5DialectExt;
import com.selnotix.kmss.sys.hibernate.IDataBaseAdapter;

/**
 * Connection presets for MySQL and MariaDB (dialect KmssMySQL5Dialect); found through
 * ServiceLoader like the adapters of the other databases.
 */
public class MySQLDataBaseAdapter implements IDataBaseAdapter {

	@Override
	public String dbType() {
		return "MySQL";
	}

	@Override
	public String version() {
		return "5";
	}

	@Override
	public String dialect() {
		return KmssMySQL5Dialect.class.getName();
	}

	@Override
	public String url() {
		return "jdbc:mariadb://localhost:3306/kmss?useUnicode=true&characterEncoding=UTF-8";
	}

	@Override
	public String driver() {
		return "org.mariadb.jdbc.Driver";
	}

	@Override
	public String message() {
		return "服务器地址：localhost，默认连接端口：3306，数据库名：kmss";
	}

	/**
	 * The database check compares lengths and precisions the way MySQL reports them.
	 */
	@Override
	public DialectExt getDialectExt() {
		return new MySQL5DialectExt();
	}
}

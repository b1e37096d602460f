/*
 * Supplies fixed GaussDB connection settings to the hibernate setup; each method returns a
 * constant, and dialect() links this adapter to the Oracle-based dialect class.
 */
package com.selnotix.kmss.db.gaussdb.adapter;

import com.selnotix.kmss.db.gaussdb.dialect.KmssGaussDBDialect;
import com.selnotix.kmss.sys.hibernate.IDataBaseAdapter;

public class GaussDBDataBaseAdapter implements IDataBaseAdapter {

	@Override
	public String dbType() {
		return "GaussDB";
	}

	@Override
	public String version() {
		return "";
	}

	@Override
	public String dialect() {
		// Returns the class name, not an instance, so the caller creates the dialect.
		return KmssGaussDBDialect.class.getName();
	}

	@Override
	public String url() {
		return "jdbc:oracle:thin:@db.example:1521:ekp";
	}

	@Override
	public String driver() {
		return "com.huawei.gauss.jdbc.ZenithDriver";
	}

	@Override
	public String message() {
		// Chinese hint text whose server, port and instance values match those inside url().
		return "服务器地址：db.example，默认连接端口：1521，实例名：ekp";
	}

	@Override
	public boolean isEditionNational() {
		return true;
	}
}

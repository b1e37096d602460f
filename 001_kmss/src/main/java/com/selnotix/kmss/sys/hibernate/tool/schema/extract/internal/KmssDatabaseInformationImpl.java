/*
 * Extends Hibernate's DatabaseInformationImpl so that the table information of a namespace comes
 * back as a KmssNameSpaceTablesInformation. getTablesInformation lets the superclass read the
 * tables and takes its tables map out by reflection. It then adds each entry to a new
 * KmssNameSpaceTablesInformation built with the identifier helper of the JDBC environment.
 */
package com.selnotix.kmss.sys.hibernate.tool.schema.extract.internal;

import com.selnotix.kmss.sys.hibernate.tool.schema.extract.spi.KmssNameSpaceTablesInformation;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.Map;

import org.hibernate.boot.model.relational.Namespace;
import org.hibernate.engine.jdbc.env.spi.JdbcEnvironment;
import org.hibernate.resource.transaction.spi.DdlTransactionIsolator;
import org.hibernate.service.ServiceRegistry;
import org.hibernate.tool.schema.extract.internal.DatabaseInformationImpl;
import org.hibernate.tool.schema.extract.spi.NameSpaceTablesInformation;
import org.hibernate.tool.schema.extract.spi.TableInformation;
import org.springframework.util.ReflectionUtils;

/**
 * 数据库表信息：表信息按KmssNameSpaceTablesInformation返回，查找表时依次尝试各种大小写
 */
public class KmssDatabaseInformationImpl extends DatabaseInformationImpl {

	/**
	 * Kept here because getTablesInformation needs the environment's identifier helper for each
	 * result it builds.
	 */
	private final JdbcEnvironment jdbcEnvironment;

	/**
	 * @param namespace 要检查的命名空间
	 * @param isInit 映射是否有变更（此时各表信息都重新读取，不使用已保存的DDL）
	 */
	public KmssDatabaseInformationImpl(ServiceRegistry serviceRegistry, JdbcEnvironment jdbcEnvironment,
			DdlTransactionIsolator ddlTransactionIsolator, Namespace.Name defaultNamespace, Namespace namespace,
			boolean isInit) throws SQLException {
		super(serviceRegistry, jdbcEnvironment, ddlTransactionIsolator, defaultNamespace);
		this.jdbcEnvironment = jdbcEnvironment;
	}

	@Override
	@SuppressWarnings("unchecked")
	public NameSpaceTablesInformation getTablesInformation(Namespace namespace) {
		NameSpaceTablesInformation tables = super.getTablesInformation(namespace);
		KmssNameSpaceTablesInformation result = new KmssNameSpaceTablesInformation(
				jdbcEnvironment.getIdentifierHelper());
		// The map is read from the field named "tables" of NameSpaceTablesInformation. If no such
		// field exists, findField returns null and the next line fails with a
		// NullPointerException.
		Field field = ReflectionUtils.findField(NameSpaceTablesInformation.class, "tables");
		field.setAccessible(true);
		// Only the values are copied, so addTableInformation keys each table afresh in the result
		// instead of reusing the superclass's keys.
		for (TableInformation table : ((Map<String, TableInformation>) ReflectionUtils.getField(field, tables))
				.values()) {
			result.addTableInformation(table);
		}
		return result;
	}

}

/*
 * Publishes connection-pool settings and live connection counts over JMX under the object name
 * given in the annotation, and every attribute and the one operation delegate to the
 * DataSourceInfo taken from the injected data source bean.
 */
package com.selnotix.kmss.sys.jmx;

import com.selnotix.kmss.sys.config.loader.datasource.DataSourceInfo;
import com.selnotix.kmss.sys.config.loader.datasource.KmssDataSourceBean;

import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedOperation;
import org.springframework.jmx.export.annotation.ManagedResource;

/**
 * 数据库连接池信息
 * 
 */
@ManagedResource(objectName = "bean:name=DBConnectionPoolInfo", description = "数据库连接池信息")
public class DataSourceMBean {

	/**
	 * This field stays null until setDataSource runs, and every getter dereferences it.
	 */
	private DataSourceInfo dataSource;

	/**
	 * 数据源
	 * 
	 */
	public void setDataSource(KmssDataSourceBean dataSource) {
		// The info object is captured once at injection, and the getters then read through it on
		// each call.
		this.dataSource = dataSource.getDataSourceInfo();
	}

	@ManagedAttribute(description = "最大连接数")
	public int getMaxActive() {
		return dataSource.getMaxActive();
	}

	@ManagedAttribute(description = "最大空闲连接数")
	public int getMaxIdle() {
		return dataSource.getMaxIdle();
	}

	@ManagedAttribute(description = "最小空闲连接数")
	public int getMinIdle() {
		return dataSource.getMinIdle();
	}

	@ManagedAttribute(description = "初始连接数")
	public int getInitialSize() {
		return dataSource.getInitialSize();
	}

	@ManagedAttribute(description = "超时回收时间")
	public long getMaxWait() {
		return dataSource.getMaxWait();
	}

	@ManagedAttribute(description = "连接数")
	public int getNumActive() {
		return dataSource.getNumActive();
	}

	@ManagedAttribute(description = "空闲连接数")
	public int getNumIdle() {
		return dataSource.getNumIdle();
	}

	/**
	 * dt is passed through unchanged, so its unit and meaning are defined by DataSourceInfo.
	 */
	@ManagedOperation(description = "超过若干时间的连接堆栈")
	public String dumpActiveConnectionStackTrace(int dt) {
		return dataSource.dumpActiveConnectionStackTrace(dt);
	}

}

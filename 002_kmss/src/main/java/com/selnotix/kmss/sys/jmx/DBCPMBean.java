/*
 * Publishes the settings and live connection counts of an injected DBCP BasicDataSource as
 * read-only JMX attributes through Spring's annotation-driven export. It also exposes one
 * operation that passes its argument to a static ConnectionWraper method. Every getter
 * dereferences the data source field, so the setter must run before the bean is queried.
 */
package com.selnotix.kmss.sys.jmx;

import com.selnotix.kmss.sys.config.loader.datasource.ConnectionWraper;

import org.apache.commons.dbcp.BasicDataSource;
import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedOperation;
import org.springframework.jmx.export.annotation.ManagedResource;

// 此处可以自行配置，用以在jconsole上展示
@ManagedResource(objectName = "bean:name=DBCPConnectionPoolInfo", description = "DBCP数据库连接池")
public class DBCPMBean {
  // 注入dbcp 的数据源对象
  BasicDataSource dbcpDataSource;

  /**
   * Injection point for the pool whose values the getters report; until it is called every
   * attribute read fails on a null field.
   */
  public void setDbcpDataSource(BasicDataSource dbcpDataSource) {
    this.dbcpDataSource = dbcpDataSource;
  }

  // 最大连接数
  @ManagedAttribute(description = "最大连接数")
  public int getMaxActive() {
    return dbcpDataSource.getMaxActive();
  }

  // 最大空闲连接数
  @ManagedAttribute(description = "最大空闲连接数")
  public int getMaxIdle() {
    return dbcpDataSource.getMaxIdle();
  }

  // 最小空闲连接数
  @ManagedAttribute(description = "最小空闲连接数")
  public int getMinIdle() {
    return dbcpDataSource.getMinIdle();
  }

  // 初始连接数
  @ManagedAttribute(description = "初始连接数")
  public int getInitialSize() {
    return dbcpDataSource.getInitialSize();
  }

  // 超时回收时间（以毫秒为单位）
  @ManagedAttribute(description = "超时回收时间")
  public long getMaxWait() {
    return dbcpDataSource.getMaxWait();
  }

  // 当前活动的连接数
  @ManagedAttribute(description = "连接数")
  public int getNumActive() {
    // Unlike the configured limits above, this and getNumIdle report the pool's current state, so
    // they change between reads.
    return dbcpDataSource.getNumActive();
  }

  // 当前空闲的连接数
  @ManagedAttribute(description = "空闲连接数")
  public int getNumIdle() {
    return dbcpDataSource.getNumIdle();
  }

  @ManagedOperation(description = "超过若干时间的连接堆栈")
  public String dumpActiveConnectionStackTrace(int dt) {
    // The result comes from static ConnectionWraper state rather than from the injected data
    // source, and dt is passed through unchanged.
    return ConnectionWraper.dumpActiveConnectionStackTrace(dt);
  }

}

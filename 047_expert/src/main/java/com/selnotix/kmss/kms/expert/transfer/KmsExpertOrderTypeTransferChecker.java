/*
 * Decides whether the fd_order migration still has to run by comparing the SQL type code that the
 * Hibernate mapping gives kms_expert_info.fd_order with the type code the live database reports
 * for that column. It builds a Hibernate configuration from the kmss settings and the resolved
 * hibernate.xml locations, plus a dialect and a connection provider over the application data
 * source. From these it reads the database metadata. Only a type mismatch returns
 * TASK_STATUS_NOT_RUNED. A non-physical mapping, a table that is absent from the database and any
 * exception all report the work as already done.
 */
package com.selnotix.kmss.kms.expert.transfer;

import com.selnotix.kmss.sys.admin.dbchecker.configuration.KmssConfigurationFactory;
import com.selnotix.kmss.sys.admin.dbchecker.core.ConfigurationWrapper;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.ColumnMetadata;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.DatabaseMetadata;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.DatabaseMetadataFactory;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.TableMetadata;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferChecker;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckResult;
import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.sys.config.loader.datasource.KmssDataSourceFactory;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.dialect.Dialect;
import org.hibernate.engine.jdbc.connections.internal.DatasourceConnectionProviderImpl;
import org.hibernate.mapping.Column;
import org.hibernate.mapping.Table;

/**
 *  类描述：  专家网络业务表 KmsExpertInfo 中 fdOrder 性质变更为 Integer 类型，检查表（kms_expert_info）字段（fd_order）性质是否修改；
 */ 
public class KmsExpertOrderTypeTransferChecker implements ISysAdminTransferChecker{
	
	/**
	 * Receives the exception logged when the check fails.
	 */
	private static final Log logger = LogFactory.getLog(KmsExpertOrderTypeTransferChecker.class);
	
	/**
	 * 检查hibernate配置文件中kms_expert_info表中fd_order的数据类型与数据库中是否一致
	 * 如果不一致，返回TASK_STATUS_NOT_RUNED
	 * 否则（或检查出错时），返回TASK_STATUS_RUNED
	 */
	@Override
	public SysAdminTransferCheckResult check(
			SysAdminTransferCheckContext sysAdminTransferCheckContext) {

		try{
			Properties pro = new Properties();
			// The connection settings are copied from the kmss configuration. Note that the user
			// name is read from the key "hibernate.connection.userName" but stored under the
			// standard Hibernate key.
			pro.setProperty("hibernate.dialect",ResourceUtil.getKmssConfigString("hibernate.dialect"));
			pro.setProperty("hibernate.connection.url",ResourceUtil.getKmssConfigString("hibernate.connection.url"));
			pro.setProperty("hibernate.connection.username",ResourceUtil.getKmssConfigString("hibernate.connection.userName"));
	    	String p = ConfigLocationsUtil.getWebContentPath();
	    	String cfgs[] = ConfigLocationsUtil.getConfigLocationArray(p, "hibernate.xml","file:///" + p);
	    	pro.put("kmss.cfgs", cfgs);
	    	ConfigurationWrapper config = new ConfigurationWrapper(new KmssConfigurationFactory().build(pro));
	    	Dialect dialect = Dialect.getDialect(pro);
	    	DatasourceConnectionProviderImpl connector = new DatasourceConnectionProviderImpl();
	    	connector.setDataSource(KmssDataSourceFactory.createDataSource());
	    	// An empty settings map is enough here because the data source was set on the provider
	    	// just above.
	    	connector.configure(new HashMap<String, Object>());
	    	DatabaseMetadata database = DatabaseMetadataFactory.newDatabaseMetadata(config, connector, dialect);
	    	// The configured default catalog and schema stand in whenever the table mapping
	    	// declares neither of its own, as in the metadata lookup below.
	    	String defualtCatalog = config.getProperty("hibernate.default_catalog");
	    	String defualtSchema = config.getProperty("hibernate.default_schema");
			Table tableInfo = config.getTable("kms_expert_info");
	
			// A mapping without a physical table has no database column to compare against.
			if(!tableInfo.isPhysicalTable()){
				return SysAdminTransferCheckResult.TASK_STATUS_RUNED;
			}
			TableMetadata tblMetadata = database.getTableMetadata(tableInfo.getName(), tableInfo.getSchema()==null?defualtSchema:tableInfo.getSchema(), tableInfo.getCatalog()==null?defualtCatalog:tableInfo.getCatalog(), tableInfo.isQuoted());
			// If the table does not exist in the database yet, there is nothing to convert.
			if(tblMetadata == null){
				return SysAdminTransferCheckResult.TASK_STATUS_RUNED;
			}
			Iterator colIter = tableInfo.getColumnIterator();// 获得配置文件中的字段信息
			Column fdOrderCol = null;
			while(colIter.hasNext()){// 查找配置文件中的fd_order字段
				fdOrderCol = (Column) colIter.next();
				// Mapped column names are matched case-insensitively against "fd_order".
				if("fd_order".equals(fdOrderCol.getName().toLowerCase())) {
					break;
				}
			}
	
			ColumnMetadata columnInfo = tblMetadata.getColumnMetadata("fd_order");
			
			// Both codes are java.sql.Types values. For example, an Integer mapping gives 4
			// (INTEGER), while a varchar column reports 12 (VARCHAR). Because 4 differs from 12,
			// the transfer task is reported as not yet run.
			int configTypeCode=fdOrderCol.getSqlTypeCode(config.getMapping());
			int actualTypeCode=columnInfo.getTypeCode();
			if(configTypeCode!=actualTypeCode){
				return SysAdminTransferCheckResult.TASK_STATUS_NOT_RUNED;
			}
			else{
				return SysAdminTransferCheckResult.TASK_STATUS_RUNED;
			}
		}catch(Exception e){
			// The failure is printed and logged, and the catch then falls through to reporting the
			// task as run, so it is not offered.
			e.printStackTrace();
			logger.error(e);
			return SysAdminTransferCheckResult.TASK_STATUS_RUNED;
		}
		
	}
}

/*
 * Helpers for database connection configurations. It lists the available sources as [id, name]
 * pairs and opens a JDBC connection for a chosen id. The id "ekp-localhost" stands for the
 * system's own data source and never reaches the compDbcpService lookup. It also fills a map with
 * the main system's connection settings read from the kmss configuration.
 */
package com.selnotix.kmss.tic.core.util;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.component.dbop.model.CompDbcp;
import com.selnotix.kmss.component.dbop.service.ICompDbcpService;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import com.selnotix.kmss.util.ClassUtils;

public class CompDbcpUtil {
	//获取所有comp数据库配置项
	public static List getCompDbcps() throws Exception {
		List result = new ArrayList();
		// The local entry is built as a two-element array so it has the same [id, name] shape as
		// the rows returned by the query below, and it always comes first in the list.
		Object[] obj = new Object[2];
		obj[0] = "ekp-localhost";
		obj[1] = "本机";
		result.add(obj);
		ICompDbcpService compDbcpService = (ICompDbcpService) SpringBeanUtil.getBean("compDbcpService");
		HQLInfo hqlInfo = new HQLInfo();
		// Selecting two columns makes each returned row an Object[] of fdId and fdName.
		hqlInfo.setSelectBlock("compDbcp.fdId,compDbcp.fdName");
		List dbList = compDbcpService.findList(hqlInfo);
		if(dbList != null) {
			result.addAll(dbList);
		}
		return result;
	}
	
	//根据compDbcpId获取对应的连接
	public static Connection getConn(String sqlResource) throws Exception{
		// "ekp-localhost" is the same id offered first by getCompDbcps; any other value is treated
		// as the primary key of a CompDbcp record.
		if (sqlResource.equals("ekp-localhost")) {
			DataSource dataSource = (DataSource) SpringBeanUtil.getBean("dataSource");
	        // Returns a connection from the Spring "dataSource" bean; the caller is responsible
	        // for closing it.
	        return dataSource.getConnection();
		} else {
			ICompDbcpService compDbcpService = (ICompDbcpService) SpringBeanUtil.getBean("compDbcpService");
	        CompDbcp compDbcps = (CompDbcp) compDbcpService.findByPrimaryKey(sqlResource);
	        // Loads the configured driver class before DriverManager is asked for a connection to
	        // the stored URL.
	        ClassUtils.forName(compDbcps.getFdDriver());
	        // A new connection is opened from the stored URL and credentials on every call; the
	        // caller must close it.
	        return DriverManager.getConnection(compDbcps.getFdUrl(), compDbcps.getFdUsername(), compDbcps.getFdPassword());
		}
	}
	
	/**
	 * A null or empty map is left unchanged; otherwise the five keys are overwritten. fdType is
	 * null when the configured driver matches no CompDbcpEnum constant.
	 */
	public static void updateCompDbcp(Map<String, Object> data) {
        if (data != null && !data.isEmpty()) {
	        String fdDriver = ResourceUtil.getKmssConfigString("hibernate.connection.driverClass");
	        String fdUrl = ResourceUtil.getKmssConfigString("hibernate.connection.url");
	        String fdUsername = ResourceUtil.getKmssConfigString("hibernate.connection.userName");
	        String fdPassword = ResourceUtil.getKmssConfigString("hibernate.connection.password");
	        data.put("fdDriver", fdDriver);
	        data.put("fdUrl", fdUrl);
	        data.put("fdUsername", fdUsername);
	        data.put("fdPassword", fdPassword);
	        data.put("fdType", CompDbcpEnum.getFdTypeByFdDriver(fdDriver));
        }
    }
}

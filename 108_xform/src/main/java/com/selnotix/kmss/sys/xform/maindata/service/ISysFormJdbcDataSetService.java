/*
 * JDBC data-set service contract adding one servlet-level method that loads database table data
 * during development management.
 */
package com.selnotix.kmss.sys.xform.maindata.service;

import com.selnotix.kmss.common.service.IBaseService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface ISysFormJdbcDataSetService extends IBaseService {
	
    
    //开发管理时使用的加载数据方法
	public void loadDbtableDatas(HttpServletRequest request, HttpServletResponse response) throws Exception;

}

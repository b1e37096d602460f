/*
 * Declares operation-log access on top of IExtendDataService: it builds a Hibernate Query from an
 * HQLInfo, and it exports the rows an HQLInfo selects to the HTTP response.
 */
package com.selnotix.kmss.sys.modeling.base.service;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.hibernate.query.Query;

public interface IModelingOperLogService extends IExtendDataService {
	public Query createHbmQuery(HQLInfo hqlInfo) throws Exception;

	public void exportData(HQLInfo hqlInfo, HttpServletRequest request,
			HttpServletResponse response) throws Exception;
}

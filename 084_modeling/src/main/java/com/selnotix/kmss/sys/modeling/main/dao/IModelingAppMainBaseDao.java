package com.selnotix.kmss.sys.modeling.main.dao;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataDao;

import org.hibernate.query.Query;

/**
 * DAO of the modeling records (the data of the application forms), which keep their form fields as
 * extend data.
 */
public interface IModelingAppMainBaseDao extends IExtendDataDao {

	/**
	 * The Hibernate query of the HQL info, for callers that page or scroll it themselves.
	 */
	public Query createHbmQuery(HQLInfo hqlInfo) throws Exception;
}

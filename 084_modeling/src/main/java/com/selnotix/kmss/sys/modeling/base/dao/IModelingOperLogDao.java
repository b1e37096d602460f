/*
 * Operation-log DAO that adds createHbmQuery, which builds a Hibernate Query from an HQLInfo and
 * may throw any Exception.
 */
package com.selnotix.kmss.sys.modeling.base.dao;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.IBaseDao;

import org.hibernate.query.Query;

/**
 * 操作日志(低代码平台专用) DAO接口
 *
 */
public interface IModelingOperLogDao extends IBaseDao {

    public Query createHbmQuery(HQLInfo hqlInfo) throws Exception;

}

/*
 * DAO for form modification log records, adding a Hibernate query builder driven by an HQLInfo.
 */
package com.selnotix.kmss.sys.modeling.base.formlog.dao;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.IBaseDao;

import org.hibernate.query.Query;

/**
 * 修改记录表
 */
public interface IModelingFormModifiedLogDao extends IBaseDao {
    public Query createHbmQuery(HQLInfo hqlInfo) throws Exception ;
}

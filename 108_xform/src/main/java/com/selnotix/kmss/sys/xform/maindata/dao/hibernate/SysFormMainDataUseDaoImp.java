/*
 * Implements removal of use records whose related data model id equals a given document id, in one
 * HQL statement.
 */
package com.selnotix.kmss.sys.xform.maindata.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.xform.maindata.dao.ISysFormMainDataUseDao;

/**
 * 在hibernate中实现SysFormMainDataUse的数据访问方法
 */
public class SysFormMainDataUseDaoImp extends BaseDaoImp
		implements
			ISysFormMainDataUseDao {
	@Override
	public void deleteByDocId(String docId) throws Exception {
		String hql = "delete from com.selnotix.kmss.sys.xform.maindata.model.SysFormMainDataUse"
				+ " where fdRelateDataModelId = :docId";
		// This is a bulk delete, so a docId matching no rows simply affects zero rows without
		// error.
		this.getHibernateSession().createQuery(hql).setParameter("docId", docId)
				.executeUpdate();
	}
}

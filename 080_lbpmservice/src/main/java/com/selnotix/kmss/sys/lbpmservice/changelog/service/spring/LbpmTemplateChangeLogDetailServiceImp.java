/*
 * Holds the change log detail DAO on top of BaseServiceImp. The DAO is injected through
 * setSysFormModifiedDao, so wiring by property name must use sysFormModifiedDao, while the getter
 * exposes it as lbpmTemplateChangeLogDetailDao.
 */
package com.selnotix.kmss.sys.lbpmservice.changelog.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.lbpmservice.changelog.dao.ILbpmTemplateChangeLogDetailDao;
import com.selnotix.kmss.sys.lbpmservice.changelog.service.ILbpmTemplateChangeLogDetailLogService;

public class LbpmTemplateChangeLogDetailServiceImp extends BaseServiceImp implements ILbpmTemplateChangeLogDetailLogService {
	
	private ILbpmTemplateChangeLogDetailDao lbpmTemplateChangeLogDetailLogDao;

	public ILbpmTemplateChangeLogDetailDao getLbpmTemplateChangeLogDetailDao() {
		return lbpmTemplateChangeLogDetailLogDao;
	}

	public void setSysFormModifiedDao(ILbpmTemplateChangeLogDetailDao lbpmTemplateChangeLogDetailLogDao) {
		this.lbpmTemplateChangeLogDetailLogDao = lbpmTemplateChangeLogDetailLogDao;
	}
	
}

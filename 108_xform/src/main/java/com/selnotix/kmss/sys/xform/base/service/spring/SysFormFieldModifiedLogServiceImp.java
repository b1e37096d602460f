/*
 * Extends the extend-data service with one extra injected DAO for field-modification log records,
 * exposed only through its getter.
 */
package com.selnotix.kmss.sys.xform.base.service.spring;

import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.xform.base.dao.ISysFormFieldModifiedLogDao;
import com.selnotix.kmss.sys.xform.base.service.ISysFormFieldModifiedLogService;

public class SysFormFieldModifiedLogServiceImp extends ExtendDataServiceImp implements
		ISysFormFieldModifiedLogService {
	private ISysFormFieldModifiedLogDao sysFormModifiedLogDao;

	public ISysFormFieldModifiedLogDao getSysFormModifiedLogDao() {
		return sysFormModifiedLogDao;
	}

	/**
	 * Under JavaBean naming this setter defines the writable property sysFormModifiedDao, while
	 * the getter defines sysFormModifiedLogDao. Bean wiring has to use the setter's name.
	 */
	public void setSysFormModifiedDao(ISysFormFieldModifiedLogDao sysFormModifiedLogDao) {
		this.sysFormModifiedLogDao = sysFormModifiedLogDao;
	}
}

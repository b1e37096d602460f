/*
 * Turns save, update and delete of a business model into audit records by passing codes 1, 2 and 3
 * to the injected audit log service.
 */
package com.selnotix.kmss.sys.auditlog.service.spring;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseCoreOuterServiceImp;
import com.selnotix.kmss.sys.auditlog.service.ISysAuditlogService;

public class SysAuditlogCoreOuterService extends BaseCoreOuterServiceImp {
	/**
	 * Must be set through setAuditlogService before any save, update or delete, since each
	 * dereferences it directly.
	 */
	private ISysAuditlogService auditlogService = null;

	public void setAuditlogService(
			ISysAuditlogService auditlogService) {
		this.auditlogService = auditlogService;
	}

	protected void save(IBaseModel model)
			throws Exception {
		auditlogService.addAuditLog(model, 1);
	}

	public void update(IBaseModel model) throws Exception {
		auditlogService.addAuditLog(model, 2);
	}

	public void delete(IBaseModel model) throws Exception {
		auditlogService.addAuditLog(model, 3);
	}
}

/*
 * Base for maintenance actions, supplying the services subclasses use and a way to commit work
 * mid-run. Each getter looks up its Spring bean by name on first call and caches it in a field, so
 * a value already set, for example in a protected field, is used instead of the lookup.
 * commitFlush pushes pending Hibernate changes and commits the connection behind the session.
 */
package com.selnotix.kmss.sys.modeling.base.maintenance.runtime.action;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.hibernate.spi.ConnectionWrapper;
import com.selnotix.kmss.sys.metadata.interfaces.ISysMetadataParser;
import com.selnotix.kmss.sys.modeling.auth.service.ISysModelingAuthRoleService;
import com.selnotix.kmss.sys.modeling.base.maintenance.service.IModelingMaintenanceService;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppModelService;
import com.selnotix.kmss.sys.modeling.base.service.ISysModelingOperationService;
import com.selnotix.kmss.util.SpringBeanUtil;

public abstract class AbstractBizMaintenanceAction
		implements IBizMaintenanceAction {

	protected IModelingMaintenanceService modelingMaintenanceService;

	protected IModelingAppModelService modelingAppModelService;

	private ISysModelingOperationService sysModelingOperationService;

	private ISysModelingAuthRoleService sysModelingAuthRoleService;

	private ISysMetadataParser sysMetadataParser;

	/**
	 * Looked up only while the field is null; once found, the same instance is returned on each
	 * call.
	 */
	protected IModelingMaintenanceService getServiceImp() {
		if (modelingMaintenanceService == null) {
			modelingMaintenanceService = (IModelingMaintenanceService) SpringBeanUtil
					.getBean("modelingMaintenanceService");
		}
		return modelingMaintenanceService;
	}

	protected IModelingAppModelService getAppModelServiceImp() {
		if (modelingAppModelService == null) {
			modelingAppModelService = (IModelingAppModelService) SpringBeanUtil
					.getBean("modelingAppModelService");
		}
		return modelingAppModelService;
	}

	public ISysModelingOperationService getOperationService() {
		if (sysModelingOperationService == null) {
			sysModelingOperationService = (ISysModelingOperationService) SpringBeanUtil
					.getBean("sysModelingOperationService");
		}
		return sysModelingOperationService;
	}

	public ISysModelingAuthRoleService getSysModelingAuthRoleService() {
		if (sysModelingAuthRoleService == null) {
			sysModelingAuthRoleService = (ISysModelingAuthRoleService) SpringBeanUtil
					.getBean("sysModelingAuthRoleService");
		}
		return sysModelingAuthRoleService;
	}

	protected ISysMetadataParser getSysMetadataParser() {
		if (this.sysMetadataParser == null) {
			this.sysMetadataParser = (ISysMetadataParser) SpringBeanUtil
					.getBean("sysMetadataParser");
		}
		return sysMetadataParser;
	}

	/**
	 * The flush must come first: it writes queued entity changes to the database so the commit
	 * that follows includes them, whereas committing first would leave them outside this
	 * transaction.
	 */
	protected void commitFlush(IBaseService service) throws Exception {
		service.getBaseDao().flushHibernateSession();
		ConnectionWrapper.getInstance()
				.getConnection(service.getBaseDao().getHibernateSession())
				.commit();

	}
}

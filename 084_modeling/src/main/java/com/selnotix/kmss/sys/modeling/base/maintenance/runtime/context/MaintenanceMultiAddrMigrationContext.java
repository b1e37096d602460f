/*
 * Context for a multi-select address-book migration task. It reuses the configuration-upgrade
 * parsing of the "selected" request JSON and the same persisted fields, and replaces only the
 * default task name, the Spring action bean and the context type.
 */
package com.selnotix.kmss.sys.modeling.base.maintenance.runtime.context;

import com.selnotix.kmss.sys.modeling.base.maintenance.runtime.action.IBizMaintenanceAction;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

public class MaintenanceMultiAddrMigrationContext extends MaintenanceCfgUpgradeContext {

	public MaintenanceMultiAddrMigrationContext(JSONObject result) {
		super(result);
	}

	@Override
	public boolean swapContextByRequest(HttpServletRequest request) {
		// Runs the parent parsing first; on failure it returns false without renaming, and on
		// success the default name gets this task's own prefix plus the context id.
		if(super.swapContextByRequest(request)) {
			String name = request.getParameter("name");
			if (StringUtil.isNull(name)) {
				name = new StringBuilder("多选地址本迁移")
						.append(getcId()).toString();
			}
			this.setFdName(name);
			return true;
		}
		return false;
	}

	@Override
	public IBizMaintenanceAction getServiceBean() {
		return (IBizMaintenanceAction) SpringBeanUtil
				.getBean("modelingMaintenanceMultiAddrMigrationAction");
	}

	@Override
	public String getContextType() {
		return this.getClass().getSimpleName();
	}


}

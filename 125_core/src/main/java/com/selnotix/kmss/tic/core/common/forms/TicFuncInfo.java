package com.selnotix.kmss.tic.core.common.forms;

import com.selnotix.kmss.tic.core.middleware.executor.ITicDispatcherExecutor;
import com.selnotix.kmss.tic.core.sync.service.ITicCoreSyncUniteQuartzService;

/**
 * One registered function type: its code, display name (a resource key), the executor that runs
 * functions of this type and, if the type can be synchronised by a job, its sync service.
 */
public class TicFuncInfo {

	private String funcType;

	private String name;

	private ITicDispatcherExecutor executor;

	private ITicCoreSyncUniteQuartzService syncQuartzService;

	public String getFuncType() {
		return funcType;
	}

	public void setFuncType(String funcType) {
		this.funcType = funcType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ITicDispatcherExecutor getExecutor() {
		return executor;
	}

	public void setExecutor(ITicDispatcherExecutor executor) {
		this.executor = executor;
	}

	public ITicCoreSyncUniteQuartzService getSyncQuartzService() {
		return syncQuartzService;
	}

	public void setSyncQuartzService(ITicCoreSyncUniteQuartzService syncQuartzService) {
		this.syncQuartzService = syncQuartzService;
	}
}

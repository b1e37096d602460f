/*
 * A task instance that adds an expecter person; COMMUNICATE and ASSIGNING are code strings defined
 * next to it.
 */
package com.selnotix.kmss.sys.lbpm.engine.builder;

import com.selnotix.kmss.sys.organization.model.SysOrgElement;

public interface WorkitemInstance extends TaskInstance {

	/**
	 * 沟通使用
	 */
	public static final String COMMUNICATE = "50";

	/**
	 * 任务改派使用
	 */
	public static final String ASSIGNING = "51";

	/**
	 * 任务转交人
	 */
	public SysOrgElement getFdExpecter();

}

/*
 * Describes a process instance that is also a base model. It exposes the owning model's name and
 * id, a key, an identity and a creator, and it defines string status codes.
 */
package com.selnotix.kmss.sys.lbpm.engine.builder;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

public interface ProcessInstance extends Instance, IBaseModel {

	public static final String CREATED = "10";

	public static final String ACTIVATED = "20";

	public static final String ERROR = "21";

	public static final String COMPLETED = "30";

	public String getFdModelName();

	public String getFdModelId();

	public String getFdKey();

	public SysOrgElement getFdIdentity();

	/**
	 * 流程的提交者
	 */
	public SysOrgElement getFdCreator();

}

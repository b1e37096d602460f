/*
 * Handover scope limited to the model names passed to the varargs constructor, stored as given.
 */
package com.selnotix.kmss.sys.lbpmext.workhandover;

/**
 * 模块级别工作交接范围<br>
 * 
 */
public class WorkHandoverScopeModel implements WorkHandoverScope {

	private String[] modelNames;

	public WorkHandoverScopeModel(String... modelNames) {
		this.modelNames = modelNames;
	}

	public String[] getModelNames() {
		return modelNames;
	}
}

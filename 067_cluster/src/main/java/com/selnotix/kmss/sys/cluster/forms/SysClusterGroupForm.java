/*
 * Web form for a cluster group, mapped to SysClusterGroup through getModelClass. Every value,
 * including the master and local flags, is held as a string. reset restores each field to its
 * initial state and then calls the ExtendForm reset.
 */
package com.selnotix.kmss.sys.cluster.forms;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.cluster.model.SysClusterGroup;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class SysClusterGroupForm extends ExtendForm{

	
	private static final long serialVersionUID = 6667340935118252864L;

	protected String fdName;
	public String getFdName() {
		return fdName;
	}
	
	public void setFdName(String fdName) {
		this.fdName = fdName;
	}
	
	protected String fdKey;
	public String getFdKey() {
		return fdKey;
	}
	
	public void setFdKey(String fdKey) {
		this.fdKey = fdKey;
	}
	
	protected String fdOrder;
	public String getFdOrder() {
		return fdOrder;
	}
	
	public void setFdOrder(String fdOrder) {
		this.fdOrder = fdOrder;
	}
	
	protected String fdUrl;
	public String getFdUrl() {
		return fdUrl;
	}
	
	public void setFdUrl(String fdUrl) {
		this.fdUrl = fdUrl;
	}
	
	/**
	 * Flag held as a string that defaults to "false" rather than null; reset restores the same
	 * default, as it does for fdLocal.
	 */
	protected String fdMaster = "false";

	public String getFdMaster() {
		return fdMaster;
	}

	public void setFdMaster(String fdMaster) {
		this.fdMaster = fdMaster;
	}
	
	protected String fdLocal = "false";

	public String getFdLocal() {
		return fdLocal;
	}

	public void setFdLocal(String fdLocal) {
		this.fdLocal = fdLocal;
	}

	@Override
	public void reset(ActionMapping mapping,HttpServletRequest request) {
		fdName=null;
		fdOrder=null;
		fdKey=null;
		fdUrl=null;
		fdMaster="false";
		fdLocal="false";
		// Runs after this form's own fields are cleared, so the parent reset sees them already
		// empty.
		super.reset(mapping, request);
	}

	public Class<?> getModelClass() {
		return SysClusterGroup.class;
	}
	
}

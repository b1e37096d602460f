/*
 * Node definition belonging to an LbpmProcessDefinition, holding a fact id, a name and a content
 * string. fdContent is read and written through the lazy-field hooks of the InterceptFieldEnabled
 * support, so it may be loaded apart from the other fields. getFdId is overridden to return a
 * composite key built from the owning process and the fact id.
 */
package com.selnotix.kmss.sys.lbpm.engine.persistence.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.hibernate.spi.InterceptFieldEnabled;

public class LbpmNodeDefinition extends BaseModel implements InterceptFieldEnabled {

	private static final long serialVersionUID = -689925981889758918L;

	protected String fdFactId;

	protected String fdFactName;

	public String getFdFactName() {
		return fdFactName;
	}

	public void setFdFactName(String fdFactName) {
		this.fdFactName = fdFactName;
	}

	/**
	 * The key passed to readLazyField and writeLazyField is the literal "fdContent", which must
	 * match the field name.
	 */
	public String getFdContent() {
		return (String) readLazyField("fdContent", fdContent);
	}

	public void setFdContent(String fdContent) {
		this.fdContent = (String) writeLazyField("fdContent", this.fdContent,fdContent);
	}

	protected String fdContent;

	protected LbpmProcessDefinition fdProcess;

	public LbpmProcessDefinition getFdProcess() {
		return fdProcess;
	}

	public void setFdProcess(LbpmProcessDefinition fdProcess) {
		this.fdProcess = fdProcess;
	}

	public String getFdFactId() {
		return fdFactId;
	}

	public void setFdFactId(String fdFactId) {
		this.fdFactId = fdFactId;
	}

	public Class<?> getFormClass() {
		return null;
	}

	/**
	 * Builds processId;factId; for example, process id p1 and fact id N2 give "p1;N2". fdProcess
	 * must be set, or the call throws NullPointerException. A null fact id is appended as the text
	 * "null".
	 */
	@Override
	public String getFdId() {
		StringBuilder builder = new StringBuilder();
		builder.append(this.getFdProcess().getFdId());
		builder.append(";");
		builder.append(this.getFdFactId());
		return builder.toString();
	}

}

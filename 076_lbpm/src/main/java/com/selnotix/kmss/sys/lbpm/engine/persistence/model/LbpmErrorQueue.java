/*
 * Adds error details to a queue entry: the node fact where the error arose, the source node fact,
 * an error type and a message. These sit on top of all fields inherited from AbstractQueue.
 */
package com.selnotix.kmss.sys.lbpm.engine.persistence.model;

import com.selnotix.kmss.sys.hibernate.spi.InterceptFieldEnabled;

/**
 * Naming InterceptFieldEnabled again adds nothing, since AbstractQueue already implements it.
 */
public class LbpmErrorQueue extends AbstractQueue implements InterceptFieldEnabled {


	private String fdErrorNodeFactId;
	private String fdErrorType;
	private String fdErrorMessage;
	private String fdSourceNodeFactId;


	public String getFdSourceNodeFactId() {
		return fdSourceNodeFactId;
	}

	public void setFdSourceNodeFactId(String fdSourceNodeFactId) {
		this.fdSourceNodeFactId = fdSourceNodeFactId;
	}

	public String getFdErrorNodeFactId() {
		return fdErrorNodeFactId;
	}

	public void setFdErrorNodeFactId(String fdErrorNodeFactId) {
		this.fdErrorNodeFactId = fdErrorNodeFactId;
	}

	public String getFdErrorType() {
		return fdErrorType;
	}

	public void setFdErrorType(String fdErrorType) {
		this.fdErrorType = fdErrorType;
	}

	public String getFdErrorMessage() {
		return fdErrorMessage;
	}

	public void setFdErrorMessage(String fdErrorMessage) {
		this.fdErrorMessage = fdErrorMessage;
	}

}

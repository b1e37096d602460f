/*
 * Base for authentication callback objects that stores the code, message, model name and model id
 * exposed through IAuthenticationAckVO with plain accessors. Its type parameter fixes which
 * IAuthenticationVO subtype a subclass carries as authInfo.
 */
package com.selnotix.kmss.elec.core.authentication;

import com.selnotix.kmss.elec.core.DefaultCommon;

/**
 * Common fields of an authentication callback (ack); subclasses hold the typed authInfo.
 */
public abstract class AbstractAuthAck<T extends IAuthenticationVO> extends DefaultCommon
		implements IAuthenticationAckVO<T> {

	private static final long serialVersionUID = 1L;

	private String code;

	private String msg;

	private String fdModelName;

	private String fdModelId;

	@Override
	public String getCode() {
		return code;
	}

	@Override
	public void setCode(String code) {
		this.code = code;
	}

	@Override
	public String getMsg() {
		return msg;
	}

	@Override
	public void setMsg(String msg) {
		this.msg = msg;
	}

	@Override
	public String getFdModelName() {
		return fdModelName;
	}

	@Override
	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	@Override
	public String getFdModelId() {
		return fdModelId;
	}

	@Override
	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}
}

/*
 * Acknowledgement value object that carries a result code and message, the model name and id it
 * refers to, and authentication details typed by T.
 */
package com.selnotix.kmss.elec.core.authentication;

import com.selnotix.kmss.elec.core.ICommonVO;

public interface IAuthenticationAckVO<T extends IAuthenticationVO> extends ICommonVO {

	String getCode();

	void setCode(String code);

	String getMsg();

	void setMsg(String msg);

	String getFdModelName();

	void setFdModelName(String fdModelName);

	String getFdModelId();

	void setFdModelId(String fdModelId);



	T getAuthInfo();

	void setAuthInfo(T authInfo);
}

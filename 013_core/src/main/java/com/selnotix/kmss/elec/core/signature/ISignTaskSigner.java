/*
 * One signer of a signing task: contact type and contact, name, enterprise name, person id, signer
 * type, role type, seal info, certificate ids, authorization id and type, and sign status.
 * docIndex and sequence hold Integer positions, and isRelative is a Boolean flag. getDocMain links
 * back to the owning task. signTime, receiveTime and signMemo have setters only.
 */
package com.selnotix.kmss.elec.core.signature;

import com.selnotix.kmss.common.model.IBaseModel;

import java.util.Date;

public interface ISignTaskSigner extends IBaseModel {
	/**
	 * SignatureConstants defines phone and email as CONTACT_TYPE values.
	 */
	public void setContactType(String contactType);

	public void setFdContact(String fdContact);

	public void setEnterpriseName(String enterpriseName);

	public void setFdName(String fdName);

	public void setPersonId(String personId);

	public void setFdType(String fdType);

	public void setIsRelative(Boolean isRelative);

	public void setRoleType(String roleType);

	public void setSignStatus(String signStatus);

	public void setSealInfo(String sealInfo);

	public void setDocIndex(Integer docIndex);

	public void setSequence(Integer sequence);

	public Integer getDocIndex();

	/**
	 * 获取签署任务
	 *
	 * @return 签署任务
	 */
	public ISignTask getDocMain();

	public void setDocMain(ISignTask docMain);

	public void setSignerWsid(String signerWsid);

	public String getSignerWsid();

	public Boolean getIsRelative();

	public String getPersonId();

	public String getSignStatus();

	public String getFdName();

	public String getContactType();

	public String getFdContact();

	public String getEnterpriseName();

	public String getFdType();

	public String getRoleType();

	public String getSealInfo();

	public Integer getSequence();

	public void setCertIds(String certIds);

	public String getCertIds();

	public void setSignTime(Date signTime);

	public void setReceiveTime(Date receiveTime);

	public void setSignMemo(String signMemo);

	public void setAuthId(String authId);

	public String getAuthId();

	public void setAuthType(String authType);

	public String getAuthType();

}

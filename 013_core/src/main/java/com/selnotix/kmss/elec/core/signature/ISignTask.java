/*
 * Signing task model extending IBaseModel. It holds a status string, subject, applicant and apply
 * time, expiration time, a Double amount, the business model's id and name, a message key, an
 * apply number, free-form other info and a task wsid string. It holds lists of files and signers.
 * Each file and signer exposes the task back through getDocMain, so code that attaches them keeps
 * both directions of the link in step.
 */
package com.selnotix.kmss.elec.core.signature;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.Date;
import java.util.List;

public interface ISignTask extends IBaseModel {

	public void setTaskStatus(String taskStatus);

	public String getTaskStatus();

	public void setDocSubject(String docSubject);

	public String getDocSubject();

	public void setApplier(SysOrgPerson applier);

	public SysOrgPerson getApplier();

	public void setApplyTime(Date applyTime);

	public Date getApplyTime();

	public void setFdExpirationTime(Date fdExpirationTime);

	public Date getFdExpirationTime();

	public void setSignMoney(Double signMoney);

	public Double getSignMoney();

	public void setModelId(String modelId);

	public String getModelId();

	public void setModelName(String modelName);

	public String getModelName();

	public void setModuleMsgKey(String moduleMsgKey);

	public String getModuleMsgKey();

	public void setFdFiles(List<ISignTaskFile> fdFiles);

	public List<ISignTaskFile> getFdFiles();

	public void setFdSigners(List<ISignTaskSigner> fdSigners);

	public List<ISignTaskSigner> getFdSigners();

	public void setOtherInfos(String otherInfos);

	public void setTaskWsid(String taskWsid);

	public String getTaskWsid();

	public String getOtherInfos();

	public void setApplyNumber(String applyNumber);

	public String getApplyNumber();
}

/*
 * One file of a signing task: an attachment main id and name, an Integer docIndex position, and a
 * back reference to the owning task.
 */
package com.selnotix.kmss.elec.core.signature;

import com.selnotix.kmss.common.model.IBaseModel;

public interface ISignTaskFile extends IBaseModel {
	public void setAttMainId(String attMainId);

	public void setAttName(String attName);

	public void setDocIndex(Integer docIndex);

	public Integer getDocIndex();

	/**
	 * 获取签署任务
	 *
	 * @return 签署任务
	 */
	public ISignTask getDocMain();

	public void setDocMain(ISignTask docMain);

	public String getAttName();

	public String getAttMainId();

}

/*
 * A base model that is also an ISysNotifyModel and keeps a share count, held as an Integer that
 * may be null.
 */
package com.selnotix.kmss.kms.common.interfaces;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyModel;

public interface IKmsShareMain extends IBaseModel, ISysNotifyModel {

	public void setDocShareCount(Integer docShareCount);

	public Integer getDocShareCount();

}

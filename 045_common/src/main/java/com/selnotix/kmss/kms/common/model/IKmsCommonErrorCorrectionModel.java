package com.selnotix.kmss.kms.common.model;

import com.selnotix.kmss.common.model.IBaseCreateInfoModel;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyModel;
import com.selnotix.kmss.sys.right.interfaces.IBaseAuthModel;

/**
 * 纠错信息接口
 */
public interface IKmsCommonErrorCorrectionModel extends ISysNotifyModel, IBaseCreateInfoModel, 
		IBaseAuthModel{
	
	/**
	 * 任务id
	 */
	public String getFdFirstId();
	
	/**
	 *  问题状态
	 */
	public String getDocStatus();
	
	/**
	 * 所属分类
	 */
	public IBaseModel getCategory();
}

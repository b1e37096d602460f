package com.selnotix.kmss.kms.common.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 *	 webservice安全性配置接口
 */
public interface IKmsWebserviceAuthService extends IBaseService {

	 /**
	 * 通过关联表Id和类名[直接文档Id和文档类名]得到主表Id
	 * @param relateId 关联表对象id
	 * @param relateModelName 关联文档对象类名
	 * @return 主表id 或者 null
	 *
	 * */
	public String getFdMainIdByRelateIdAndModelName(String relateId, String relateModelName)
			throws Exception;

}

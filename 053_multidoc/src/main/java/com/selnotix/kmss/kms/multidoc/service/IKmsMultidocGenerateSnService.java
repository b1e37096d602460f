package com.selnotix.kmss.kms.multidoc.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.multidoc.model.KmsMultidocSnContext;

/**
 * 获取支持流水号的文档编号的类
 */
public interface IKmsMultidocGenerateSnService extends
		IBaseService {

	/**
	 * 获取编号值
	 * 
	 * @param context
	 * @return
	 */
	public String getSerialNumber(KmsMultidocSnContext context) throws Exception;

	/**
	 * 初始化编号
	 * 
	 * @param context
	 */
	public void initalizeSerialNumber(KmsMultidocSnContext context)
			throws Exception;

}

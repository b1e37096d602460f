package com.selnotix.kmss.kms.multidoc.service;

import com.selnotix.kmss.kms.multidoc.model.KmsMultidocSnContext;

/**
 * 编号规则接口。
 */
public interface IKmsMultidocSnRule {

	/**
	 * 生成编号方法
	 * 
	 * @param context
	 *            编号上下文
	 * @return 返回系统生成的编号
	 */
	public String createSerialNumber(KmsMultidocSnContext context)
			throws Exception;
}

package com.selnotix.kmss.kms.common.edition.check;

import javax.servlet.http.HttpServletRequest;

/**
 * 知识中心检查接口
 * 
 */
public interface IKmsEditionCheck {

	/**
	 * 检查入口
	 * 
	 * @param request
	 * @return
	 */
	public boolean check(HttpServletRequest request) throws Exception;

}

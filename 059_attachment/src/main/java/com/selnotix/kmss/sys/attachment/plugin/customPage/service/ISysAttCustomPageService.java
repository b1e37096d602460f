package com.selnotix.kmss.sys.attachment.plugin.customPage.service;

import javax.servlet.http.HttpServletRequest;

/**
 * 自定义不走附件组件的附件自定义界面接口
 */
public interface ISysAttCustomPageService {

	/**
	 * 获取自定义页面地址
	 * @param request
	 * @throws Exception
	 */
	public String getCustomPageUrl(HttpServletRequest request) throws Exception;
}

package com.selnotix.kmss.kms.wiki.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.IBaseService;

/**
 * 目录 服务类
 */
public interface IKmsWikiCatelogService extends IBaseService {

	/**
	 * 修改目录正文
	 * @param form
	 * @param requestContext
	 * @throws Exception
	 */
	public void updateCatalogContent(IExtendForm form, RequestContext requestContext) throws Exception;
}

package com.selnotix.kmss.kms.ask.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.IBaseService;

/**
 * 知识问答评论Service接口
 */
public interface IKmsAskCommentService extends IBaseService {
	/**
	 * 删除评论相关数据
	 *
	 * @param form
	 * @param requestContext
	 * @throws Exception
	 */
	public void deleteComment(IExtendForm form, RequestContext requestContext) throws Exception;
}

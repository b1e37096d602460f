/*
 * Declares the reply service, which adds best-answer marking and reply deletion to IBaseService.
 */
package com.selnotix.kmss.kms.ask.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IBaseService;

/**
 * 知识问答回复Service接口
 */
public interface IKmsAskPostService extends IBaseService {

    /**
     * The ids arrive as a single String, not as a list or array.
     */
    public void updateBestAnswer(String ids, RequestContext requestContext) throws Exception;
    public String deletePost(String jsonStr, RequestContext requestContext, Boolean deleteAll) throws Exception;

	
}

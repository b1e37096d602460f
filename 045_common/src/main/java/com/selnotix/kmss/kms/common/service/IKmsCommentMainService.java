package com.selnotix.kmss.kms.common.service;

import com.selnotix.kmss.common.service.IBaseCoreInnerService;

/**
 * 评论业务接口
 */
public interface IKmsCommentMainService extends IBaseCoreInnerService {

}

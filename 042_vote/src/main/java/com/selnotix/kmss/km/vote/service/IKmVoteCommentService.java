package com.selnotix.kmss.km.vote.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 功能说明：投票评语接口
 */
public interface IKmVoteCommentService extends IBaseService {

}

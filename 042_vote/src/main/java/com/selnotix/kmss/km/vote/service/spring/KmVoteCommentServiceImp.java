package com.selnotix.kmss.km.vote.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.vote.service.IKmVoteCommentService;

/**
 * 功能说明：投票评语接口实现类
 */
public class KmVoteCommentServiceImp extends BaseServiceImp
		implements IKmVoteCommentService {
}

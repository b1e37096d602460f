package com.selnotix.kmss.sys.tag.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 标签评论表 服务类
 */
@SuppressWarnings("unchecked")
public interface ISysTagCommentService extends IBaseService {
}

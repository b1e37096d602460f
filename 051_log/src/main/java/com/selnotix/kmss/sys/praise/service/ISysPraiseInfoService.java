package com.selnotix.kmss.sys.praise.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 点赞/赞赏记录的服务
 */
public interface ISysPraiseInfoService extends IBaseService {

}

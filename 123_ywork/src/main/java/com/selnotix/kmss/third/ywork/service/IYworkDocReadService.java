package com.selnotix.kmss.third.ywork.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * YworkDocRead业务服务层接口
 */
public interface IYworkDocReadService extends IBaseService {

}

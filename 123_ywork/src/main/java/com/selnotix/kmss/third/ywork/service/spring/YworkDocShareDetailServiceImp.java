package com.selnotix.kmss.third.ywork.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.third.ywork.service.IYworkDocShareDetailService;

/**
 * 悦享服务接口
 * 
 */
public class YworkDocShareDetailServiceImp extends BaseServiceImp implements IYworkDocShareDetailService {

}

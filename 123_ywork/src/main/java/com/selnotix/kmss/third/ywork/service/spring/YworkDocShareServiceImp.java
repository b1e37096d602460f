package com.selnotix.kmss.third.ywork.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.third.ywork.service.IYworkDocShareService;

/*
 * 悦享文档分享Service实现
 */
public class YworkDocShareServiceImp extends BaseServiceImp implements IYworkDocShareService {

}

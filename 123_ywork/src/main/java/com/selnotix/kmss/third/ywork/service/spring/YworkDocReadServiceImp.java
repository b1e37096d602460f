package com.selnotix.kmss.third.ywork.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.third.ywork.service.IYworkDocReadService;

/*
 * 悦享文档阅读Service实现
 */
public class YworkDocReadServiceImp extends BaseServiceImp implements IYworkDocReadService{

}

package com.selnotix.kmss.third.ywork.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.third.ywork.service.IYworkDocSynergyService;

/*
 * 悦享协同文档Service实现
 */
public class YworkDocSynergyServiceImp extends BaseServiceImp implements IYworkDocSynergyService{

}

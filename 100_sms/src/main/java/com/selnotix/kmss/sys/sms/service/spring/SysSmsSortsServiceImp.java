package com.selnotix.kmss.sys.sms.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.sms.service.ISysSmsSortsService;

/**
 * 类别表的service接口实现类
 */
public class SysSmsSortsServiceImp extends BaseServiceImp implements
        ISysSmsSortsService {

}

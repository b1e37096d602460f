package com.selnotix.kmss.km.imissive.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSpreadAuthLogService;

/**
 * 收发文 传阅操作日志表 服务层实现类
 */
public class KmImissiveSpreadAuthLogServiceImp extends BaseServiceImp
		implements IKmImissiveSpreadAuthLogService {

}

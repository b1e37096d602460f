package com.selnotix.kmss.sys.person.service.spring;

import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.person.service.ISysPersonMlinkService;

/**
 * 移动常用链接(SysPersonMlink) 业务接口实现
 */
public class SysPersonMlinkServiceImp extends ExtendDataServiceImp
		implements
			ISysPersonMlinkService {

}

package com.selnotix.kmss.km.imeeting.service.spring;

import com.selnotix.kmss.km.imeeting.service.IKmImeetingOutsignService;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;

/**
 * 对外签到表单 服务器接口实现
 */
public class KmImeetingOutsignServiceImp extends ExtendDataServiceImp implements IKmImeetingOutsignService {
}

package com.selnotix.kmss.sys.doc.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.doc.service.ISysDocBaseInfoService;

/**
 * Service of knowledge documents through the base service; the modules' document services
 * build on it.
 */
public class SysDocBaseInfoServiceImp extends BaseServiceImp implements ISysDocBaseInfoService {
}

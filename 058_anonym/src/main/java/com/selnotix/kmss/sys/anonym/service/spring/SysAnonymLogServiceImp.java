/*
 * Service for anonym log records; all behaviour is inherited from BaseServiceImp.
 */
package com.selnotix.kmss.sys.anonym.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.anonym.service.ISysAnonymLogService;

public class SysAnonymLogServiceImp extends BaseServiceImp implements ISysAnonymLogService{

}

/*
 * Default implementation of the authorization scope service, relying on the base service for all
 * of its behavior.
 */
package com.selnotix.kmss.sys.lbpmext.authorize.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.lbpmext.authorize.service.ILbpmAuthorizeScopeService;

public class LbpmAuthorizeScopeServiceImp extends BaseServiceImp implements ILbpmAuthorizeScopeService{

}

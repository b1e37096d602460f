/*
 * Contract for pushing a dynamic message, described by a SendDynamicInfoContext, to one person. It
 * reports the outcome as a boolean.
 */
package com.selnotix.kmss.sys.person.interfaces;

import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

public interface SendDynamicInfoPushToPersonService {
	/**
	 * 将动态消息推送给用户
	 */
	boolean addDynamicInfoToPerson(SendDynamicInfoContext context, SysOrgPerson person);
}

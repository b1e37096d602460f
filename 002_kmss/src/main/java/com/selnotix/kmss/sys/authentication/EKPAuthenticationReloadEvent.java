/*
 * Spring application event signalling that a user's authentication info must be reloaded. The
 * UserAuthInfo serves as both the event source and a field, and the SysOrgPerson travels alongside
 * as helper data.
 */
package com.selnotix.kmss.sys.authentication;

import com.selnotix.kmss.sys.authentication.user.UserAuthInfo;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import org.springframework.context.ApplicationEvent;

/**事件
 * 需要重载用户信息
 * 普通类
 * 
 *
 */
public class EKPAuthenticationReloadEvent extends ApplicationEvent {

	private static final long serialVersionUID = 6573979021119211111L;

	/**
	 * 源 userauthinfo
	 */
	private UserAuthInfo userAuthInfo;
	
	/**
	 * 辅助信息 person
	 */
	private SysOrgPerson person;

	/**
	 * @param userAuthInfo 源 userauthinfo
	 * @param person 辅助 person
	 */
	public EKPAuthenticationReloadEvent(UserAuthInfo userAuthInfo, SysOrgPerson person) {
		// The event source cannot be null because EventObject rejects it, while person is stored
		// without any check.
		super(userAuthInfo);
		this.userAuthInfo = userAuthInfo;
		this.person = person;
	}

	public UserAuthInfo getUserAuthInfo() {
		return userAuthInfo;
	}
	
	public SysOrgPerson getPerson(){
		return this.person;
	}

}

/*
 * Holds one published service's settings as plain properties, with defaults set at construction.
 * SysWebserviceMainServiceImp creates rows with these defaults when it finds an endpoint with no
 * row, and startService later switches fdServiceStatus to "1".
 */
package com.selnotix.kmss.sys.webservice2.model;

import com.selnotix.kmss.common.model.BaseModel;
import java.util.ArrayList;
import java.util.List;

/**
 * A web service the system publishes (sys_webservice_main): its name, Spring bean, whether it is
 * started ("1") and open to anonymous callers, the call and body size limits and the accounts
 * allowed to call it.
 */
public class SysWebserviceMain extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String fdName;

	/**
	 * Lookup key of findByServiceBean, and the value onApplicationEvent fills in from the endpoint
	 * address.
	 */
	private String fdServiceBean;

	/**
	 * Starts at "0", so a row created for a new endpoint stays not started until startService sets
	 * "1".
	 */
	private String fdServiceStatus = "0";

	private Boolean fdAnonymous = Boolean.FALSE;

	private Integer fdMaxConn;

	private Long fdMaxBodySize;

	/**
	 * Starts as an empty list, so the getter gives an empty list rather than null until setFdUser
	 * stores another value; SysWebserviceUser.fdService is the matching list on the account side.
	 */
	private List<SysWebserviceUser> fdUser = new ArrayList<SysWebserviceUser>();

	@Override
	public Class getFormClass() {
		return null;
	}

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdServiceBean() {
		return fdServiceBean;
	}

	public void setFdServiceBean(String fdServiceBean) {
		this.fdServiceBean = fdServiceBean;
	}

	public String getFdServiceStatus() {
		return fdServiceStatus;
	}

	public void setFdServiceStatus(String fdServiceStatus) {
		this.fdServiceStatus = fdServiceStatus;
	}

	public Boolean getFdAnonymous() {
		return fdAnonymous;
	}

	public void setFdAnonymous(Boolean fdAnonymous) {
		this.fdAnonymous = fdAnonymous;
	}

	public Integer getFdMaxConn() {
		return fdMaxConn;
	}

	public void setFdMaxConn(Integer fdMaxConn) {
		this.fdMaxConn = fdMaxConn;
	}

	public Long getFdMaxBodySize() {
		return fdMaxBodySize;
	}

	public void setFdMaxBodySize(Long fdMaxBodySize) {
		this.fdMaxBodySize = fdMaxBodySize;
	}

	public List<SysWebserviceUser> getFdUser() {
		return fdUser;
	}

	public void setFdUser(List<SysWebserviceUser> fdUser) {
		this.fdUser = fdUser;
	}
}

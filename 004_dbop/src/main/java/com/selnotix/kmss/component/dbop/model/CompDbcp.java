/*
 * Persistent model of an external data source: name, database type, JDBC driver class, connection
 * URL, user name, password, description and a list of permitted readers. getFormClass names
 * CompDbcpForm, whose getModelClass names this class back, so model and form pair with each other.
 * getAuthReaderFlag is derived from the reader list, and getDocSubject reuses the name.
 */
package com.selnotix.kmss.component.dbop.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.component.dbop.forms.CompDbcpForm;

import java.util.ArrayList;
import java.util.List;

/**
 * 外部数据源：JDBC驱动、连接串、用户名和（加密保存的）密码，按名称引用
 */
public class CompDbcp extends BaseModel {

	private static final long serialVersionUID = 3049251806453128104L;

	// 数据源名称
	private String fdName;

	// 数据库类型，如 MySQL、Oracle、Domino
	private String fdType;

	private String fdDriver;

	private String fdUrl;

	private String fdUsername;

	// 加密后的密码
	private String fdPassword;

	private String fdDescription;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdType() {
		return fdType;
	}

	public void setFdType(String fdType) {
		this.fdType = fdType;
	}

	public String getFdDriver() {
		return fdDriver;
	}

	public void setFdDriver(String fdDriver) {
		this.fdDriver = fdDriver;
	}

	public String getFdUrl() {
		return fdUrl;
	}

	public void setFdUrl(String fdUrl) {
		this.fdUrl = fdUrl;
	}

	public String getFdUsername() {
		return fdUsername;
	}

	public void setFdUsername(String fdUsername) {
		this.fdUsername = fdUsername;
	}

	public String getFdPassword() {
		return fdPassword;
	}

	public void setFdPassword(String fdPassword) {
		this.fdPassword = fdPassword;
	}

	public String getFdDescription() {
		return fdDescription;
	}

	public void setFdDescription(String fdDescription) {
		this.fdDescription = fdDescription;
	}

	/**
	 * 保存的（加密后的）密码原值，写入数据库时使用
	 */
	public String getFdPasswordOri() {
		// Reads the same field as getFdPassword, so both getters always return the same value.
		return fdPassword;
	}

	// 可使用者，为空时所有人可使用（authReaderFlag为true）
	private List authReaders = new ArrayList();

	public List getAuthReaders() {
		return authReaders;
	}

	public void setAuthReaders(List authReaders) {
		this.authReaders = authReaders;
	}

	/**
	 * Derived, not stored. It is true when the list is null or empty, so a new instance, whose
	 * list is an empty ArrayList, gives true until a reader is added.
	 */
	public Boolean getAuthReaderFlag() {
		return authReaders == null || authReaders.isEmpty();
	}

	/**
	 * 日志中的标题为数据源名称
	 */
	public String getDocSubject() {
		return fdName;
	}

	/**
	 * Pairs with CompDbcpForm.getModelClass, which returns this class.
	 */
	@Override
	public Class getFormClass() {
		return CompDbcpForm.class;
	}
}

/*
 * Holds the settings of a points data server: name, prefix, login name and password, update time,
 * database type and URL, an enable flag and a list of points modules. Besides its accessors, it
 * overrides toString to print every field by reflection. It keeps the base-class form mapping,
 * since it does not override getToFormPropertyMap.
 */
package com.selnotix.kmss.kms.integral.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.kms.integral.forms.KmsIntegralServerForm;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * 积分数据服务器
 */
@SuppressWarnings("serial")
public class KmsIntegralServer extends BaseModel {
	/**
	 * 服务器名称
	 */
	/**
	 * 服务器名称
	 */
	protected String fdName;

	/**
	 * 服务器名称
	 *
	 * @return
	 */
	public String getFdName() {
		return fdName;
	}

	/**
	 * 服务器名称
	 *
	 */
	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	/**
	 * 前缀
	 */
	/**
	 * 前缀
	 */
	protected String fdPrefix;

	/**
	 * 前缀
	 *
	 * @return
	 */
	public String getFdPrefix() {
		return fdPrefix;
	}

	/**
	 * 前缀
	 *
	 */
	public void setFdPrefix(String fdPrefix) {
		this.fdPrefix = fdPrefix;
	}

	/**
	 * 用户名
	 */
	protected String fdUserName;

	public String getFdUserName() {
		return fdUserName;
	}

	public void setFdUserName(String fdUserName) {
		this.fdUserName = fdUserName;
	}

	/**
	 * 密码
	 */
	protected String fdUserPw;

	public String getFdUserPw() {
		return fdUserPw;
	}

	public void setFdUserPw(String fdUserPw) {
		this.fdUserPw = fdUserPw;
	}

	/**
	 * The update time is a String here, so this class does no date parsing or checking.
	 */
	protected String fdUpdateTime;

	public String getFdUpdateTime() {
		return fdUpdateTime;
	}

	public void setFdUpdateTime(String fdUpdateTime) {
		this.fdUpdateTime = fdUpdateTime;
	}

	/**
	 * 数据库类型
	 */
	private String fdDatabaseType = null;

	/**
	 * fdDatabaseType and fdDatabaseUrl are private, so subclasses reach them only through these
	 * accessors.
	 */
	public String getFdDatabaseType() {
		return fdDatabaseType;
	}

	public void setFdDatabaseType(String fdDatabaseType) {
		this.fdDatabaseType = fdDatabaseType;
	}

	public String getFdDatabaseUrl() {
		return fdDatabaseUrl;
	}

	public void setFdDatabaseUrl(String fdDatabaseUrl) {
		this.fdDatabaseUrl = fdDatabaseUrl;
	}

	/**
	 * 数据库连接Url
	 */
	private String fdDatabaseUrl = null;

	protected Boolean fdStartOrStop = new Boolean(false);

	// 是否启用
	public Boolean getFdStartOrStop() {
		// Turns a stored null into false and writes it back. After setFdStartOrStop(null), the
		// next getter call returns false and the field itself becomes false.
		if (fdStartOrStop == null) {
			fdStartOrStop = false;
		}
		return fdStartOrStop;
	}

	public void setFdStartOrStop(Boolean fdStartOrStop) {
		this.fdStartOrStop = fdStartOrStop;
	}

	protected List<KmsIntegralModule> kmsIntegralModuleList = new ArrayList<KmsIntegralModule>();

	public List<KmsIntegralModule> getKmsIntegralModuleList() {
		// Returns the live list; the setter swaps the whole reference.
		return kmsIntegralModuleList;
	}

	public void setKmsIntegralModuleList(List<KmsIntegralModule> kmsIntegralModuleList) {
		this.kmsIntegralModuleList = kmsIntegralModuleList;
	}

	@Override
	public String toString() {
		// Reflection prints every non-static field of this object and its superclasses in
		// multi-line form, including fdUserName and fdUserPw. It also calls toString on the module
		// list and so on each module in it.
		return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
	}

	public Class getFormClass() {
		return KmsIntegralServerForm.class;
	}

}

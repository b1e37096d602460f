/*
 * Persistent model of one data-center configuration entry. It holds plain values for type, name,
 * app keys, domain, IP, account, password, data and file types, description, availability and a
 * rest-models string, each stored as set. It pairs with SysUnitDataCenterForm.
 * getToFormPropertyMap adds one converter that renders docCreateTime as a date-time, on top of the
 * parent mapping.
 */
package com.selnotix.kmss.sys.unit.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.unit.forms.SysUnitDataCenterForm;

import java.util.Date;

/**
 * 中心配置
 *
 */
public class SysUnitDataCenter extends BaseModel {

	private String fdType;

	public String getFdType() {
		return fdType;
	}

	public void setFdType(String fdType) {
		this.fdType = fdType;
	}

	private String fdName;

	private String fdAppkey;

	private String fdOldAppKey;

	private String fdDomain;

	private String fdIp;

	private String fdAccount;

	private String fdPassword;

	private String fdDataType;

	private String fdFileType;

	private String fdDesc;

	private Date docCreateTime;

	private Boolean fdIsAvailable;

	private String fdRestModels;

	public String getFdAppkey() {
		return fdAppkey;
	}

	public void setFdAppkey(String fdAppkey) {
		this.fdAppkey = fdAppkey;
	}

	public String getFdOldAppKey() {
		return fdOldAppKey;
	}

	public void setFdOldAppKey(String fdOldAppKey) {
		this.fdOldAppKey = fdOldAppKey;
	}

	public String getFdDomain() {
		return fdDomain;
	}

	public void setFdDomain(String fdDomain) {
		this.fdDomain = fdDomain;
	}

	public String getFdIp() {
		return fdIp;
	}

	public void setFdIp(String fdIp) {
		this.fdIp = fdIp;
	}

	public String getFdAccount() {
		return fdAccount;
	}

	public void setFdAccount(String fdAccount) {
		this.fdAccount = fdAccount;
	}

	public String getFdPassword() {
		return fdPassword;
	}

	public void setFdPassword(String fdPassword) {
		this.fdPassword = fdPassword;
	}

	public String getFdDataType() {
		return fdDataType;
	}

	public void setFdDataType(String fdDataType) {
		this.fdDataType = fdDataType;
	}

	public String getFdFileType() {
		return fdFileType;
	}

	public void setFdFileType(String fdFileType) {
		this.fdFileType = fdFileType;
	}

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdDesc() {
		return fdDesc;
	}

	public void setFdDesc(String fdDesc) {
		this.fdDesc = fdDesc;
	}

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	/**
	 * Has no default: this returns null until a value is set.
	 */
	public Boolean getFdIsAvailable() {
		return fdIsAvailable;
	}

	public void setFdIsAvailable(Boolean fdIsAvailable) {
		this.fdIsAvailable = fdIsAvailable;
	}

	public String getFdRestModels() {
		return fdRestModels;
	}

	public void setFdRestModels(String fdRestModels) {
		this.fdRestModels = fdRestModels;
	}

	/**
	 * The form type that this model is converted into.
	 */
	public Class<SysUnitDataCenterForm> getFormClass() {
		return SysUnitDataCenterForm.class;
	}

	/**
	 * volatile, so a thread that reads a non-null value also sees the map fully filled.
	 */
	private static volatile ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			// The map is filled in a local variable and published only at the end, so no reader
			// ever sees a half-built map. Two threads may both build one, and the last write wins
			// with the same content.
			ModelToFormPropertyMap map = new ModelToFormPropertyMap();
			map.putAll(super.getToFormPropertyMap());
			// Routes docCreateTime through ModelConvertor_Common set to the "datetime" type.
			// setDateTimeType returns the converter, so the chained result is what gets stored.
			map.put("docCreateTime",
					new ModelConvertor_Common("docCreateTime")
							.setDateTimeType("datetime"));
			toFormPropertyMap = map;
		}
		return toFormPropertyMap;
	}

}

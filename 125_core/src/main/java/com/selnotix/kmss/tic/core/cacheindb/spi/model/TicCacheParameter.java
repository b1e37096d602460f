/*
 * Persistent record of one cached interface call: the interface and service names, the method id
 * with its XML definition, the parameter JSON, a creation time, and the conditions UUID that the
 * DAO searches by. The two large text fields, the XML and the JSON, are read and written through
 * readLazyField and writeLazyField, while every other field uses plain accessors.
 */
package com.selnotix.kmss.tic.core.cacheindb.spi.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;

import java.util.Date;

import net.sf.cglib.transform.impl.InterceptFieldEnabled;

public class TicCacheParameter extends BaseModel implements InterceptFieldEnabled {
	// 接口名称
	protected String fdName;
	// 服务名称
	protected String fdServiceName;
	// 查询条件UUID
	protected String fdConditionsUuid;
	// 方法名称
	protected String fdFuncId;
	// 方法XML
	protected String fdFuncDefineXml;
	// 参数JSON
	protected String fdParameterJson;
	// 创建时间
	protected Date fdCreateTime;
	
	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdServiceName() {
		return fdServiceName;
	}

	public void setFdServiceName(String fdServiceName) {
		this.fdServiceName = fdServiceName;
	}

	public String getFdConditionsUuid() {
		return fdConditionsUuid;
	}

	public void setFdConditionsUuid(String fdConditionsUuid) {
		this.fdConditionsUuid = fdConditionsUuid;
	}

	public String getFdFuncId() {
		return fdFuncId;
	}

	public void setFdFuncId(String fdFuncId) {
		this.fdFuncId = fdFuncId;
	}

	public String getFdFuncDefineXml() {
		// The value comes back through readLazyField rather than straight from the field, so
		// callers should read it through this getter.
		return (String) readLazyField("fdFuncDefineXml",fdFuncDefineXml);
	}

	public void setFdFuncDefineXml(String fdFuncDefineXml) {
		// The old value is passed in along with the new one, and whatever writeLazyField returns
		// is what gets stored.
		this.fdFuncDefineXml = (String) writeLazyField("fdFuncDefineXml",this.fdFuncDefineXml,fdFuncDefineXml);
	}

	public Date getFdCreateTime() {
		return fdCreateTime;
	}

	public void setFdCreateTime(Date fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}

	public String getFdParameterJson() {
		return (String) readLazyField("fdParameterJson",fdParameterJson);
	}

	public void setFdParameterJson(String fdParameterJson) {
		this.fdParameterJson = (String) writeLazyField("fdParameterJson",this.fdParameterJson,fdParameterJson);
	}

	@Override
	public Class getFormClass() {
		return TicCacheParameter.class;
	}

	/**
	 * Built on the first call and then shared by all instances; it holds only the parent's
	 * mappings.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
		}
		return toFormPropertyMap;
	}
}

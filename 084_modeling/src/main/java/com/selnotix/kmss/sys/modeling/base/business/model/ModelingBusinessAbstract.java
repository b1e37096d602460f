/*
 * Base entity for modeling business scenarios: a name, a description, a linked app model, a lazily
 * handled config string, search readers and a permission flag. Subclasses reuse its model-to-form
 * property map and override both it and the form class to add their own entries. The name is
 * passed through SysLangUtil on every read and write, and getDocSubject returns that same name.
 */
package com.selnotix.kmss.sys.modeling.base.business.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.sys.hibernate.spi.InterceptFieldEnabled;
import com.selnotix.kmss.sys.language.utils.SysLangUtil;
import com.selnotix.kmss.sys.modeling.base.business.form.ModelingBusinessAbstractForm;
import com.selnotix.kmss.sys.modeling.base.formlog.service.mapping.ModelingFieldMappingAuthDataAbstract;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.ArrayList;
import java.util.List;

public abstract class ModelingBusinessAbstract extends
		ModelingFieldMappingAuthDataAbstract implements
		InterceptFieldEnabled {

	private String fdName;// 业务场景名称

	private String fdDesc;// 业务场景描述

	private ModelingAppModel modelMain;// 关联模型

	private String fdConfig; // 配制项

	@Override
	public Class getFormClass() {
		return ModelingBusinessAbstractForm.class;
	}

	/**
	 * This map is shared by every instance. It is filled in a local variable before being assigned
	 * to the volatile field, so another thread sees either null or the finished map, never a
	 * half-filled one.
	 */
	private static volatile ModelToFormPropertyMap toFormPropertyMap = null;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			ModelToFormPropertyMap map = new ModelToFormPropertyMap();
			map.put("docCreateTime",
					new ModelConvertor_Common("docCreateTime").setDateTimeType("datetime"));
			map.put("docCreator.fdName", "docCreatorName");
			map.put("docCreator.fdId", "docCreatorId");
			// Each org element in the list becomes part of a paired id field and name field, taken
			// from its fdId and deptLevelNames.
			map.put("authSearchReaders",
					new ModelConvertor_ModelListToString(
							"authSearchReaderIds:authSearchReaderNames", "fdId:deptLevelNames"));
			map.put("modelMain.fdName", "modelMainName");
			map.put("modelMain.fdId", "modelMainId");
			toFormPropertyMap = map;
		}
		return toFormPropertyMap;
	}
	
	/**
     * 企业检索机制 搜索范围
     */
    private List<SysOrgElement> authSearchReaders = new ArrayList<SysOrgElement>();


	public ModelingBusinessAbstract() {
		super();
	}

	public String getFdName() {
		// Returns whatever SysLangUtil.getPropValue yields for the property name and the stored
		// field, not necessarily the raw field.
		return SysLangUtil.getPropValue(this, "fdName", this.fdName);
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
		// The field is set first, and the same value is then handed to SysLangUtil.setPropValue
		// under the fdName key.
		SysLangUtil.setPropValue(this, "fdName", fdName);
	}

	public String getFdDesc() {
		return fdDesc;
	}

	public void setFdDesc(String fdDesc) {
		this.fdDesc = fdDesc;
	}

	public List<SysOrgElement> getAuthSearchReaders() {
		return authSearchReaders;
	}

	public void setAuthSearchReaders(List<SysOrgElement> authSearchReaders) {
		this.authSearchReaders = authSearchReaders;
	}

	/**
	 * 是否启用权限（默认启用）
	 */
	private Boolean fdAuthEnabled;

	public Boolean getFdAuthEnabled() {
		// Null is replaced by TRUE and stored, so permissions count as enabled by default. Setting
		// null later brings the default back on the next read.
		if (this.fdAuthEnabled == null) {
			this.fdAuthEnabled = Boolean.TRUE;
		}
		return this.fdAuthEnabled;
	}

	public void setFdAuthEnabled(Boolean fdAuthEnabled) {
		this.fdAuthEnabled = fdAuthEnabled;
	}

	public ModelingAppModel getModelMain() {
		return modelMain;
	}

	public void setModelMain(ModelingAppModel modelMain) {
		this.modelMain = modelMain;
	}

	public String getFdConfig() {
		// fdConfig is reached only through readLazyField and writeLazyField with its property
		// name. The setter stores whatever writeLazyField returns for the old and new values.
		return (String) readLazyField("fdConfig", this.fdConfig);
	}

	public void setFdConfig(String fdConfig) {
		this.fdConfig = (String) writeLazyField("fdConfig", this.fdConfig,
				fdConfig);
	}

	public String getDocSubject() {
		return this.getFdName();
	}

}

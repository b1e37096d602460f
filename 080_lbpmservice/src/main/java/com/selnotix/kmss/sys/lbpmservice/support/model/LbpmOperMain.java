/*
 * Persistent model of an operation set with its node type, flags, multi-language name and an
 * ordered list of LbpmOperations. Conversion to LbpmOperMainForm uses a property map built on
 * first use and kept in a static field, so every instance shares it.
 */
package com.selnotix.kmss.sys.lbpmservice.support.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.lbpmservice.support.forms.LbpmOperMainForm;

import java.util.ArrayList;
import java.util.List;

/**
 * A named set of operations for one node type; the default set of a node type is used where a node
 * refers to none. Deleted sets are only flagged (fdIsDeleted).
 */
public class LbpmOperMain extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String fdName;

	/** 节点类型 */
	private String fdNodeType;

	/** 是否为该节点类型的默认操作 */
	private Boolean fdIsDefault = Boolean.FALSE;

	/** 逻辑删除标志 */
	private Boolean fdIsDeleted = Boolean.FALSE;

	/** 多语言名称 */
	private String fdLangJson;

	/** 操作列表 */
	private List<LbpmOperations> fdOperations = new ArrayList<LbpmOperations>();

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdNodeType() {
		return fdNodeType;
	}

	public void setFdNodeType(String fdNodeType) {
		this.fdNodeType = fdNodeType;
	}

	public Boolean getFdIsDefault() {
		return fdIsDefault;
	}

	public void setFdIsDefault(Boolean fdIsDefault) {
		this.fdIsDefault = fdIsDefault;
	}

	public Boolean getFdIsDeleted() {
		return fdIsDeleted;
	}

	public void setFdIsDeleted(Boolean fdIsDeleted) {
		this.fdIsDeleted = fdIsDeleted;
	}

	public String getFdLangJson() {
		return fdLangJson;
	}

	public void setFdLangJson(String fdLangJson) {
		this.fdLangJson = fdLangJson;
	}

	/**
	 * Returns the field itself, not a copy, so callers that add or remove entries change this set
	 * directly.
	 */
	public List<LbpmOperations> getFdOperations() {
		return fdOperations;
	}

	/**
	 * Replaces the list reference; passing null leaves fdOperations null, unlike the empty list a
	 * new object starts with.
	 */
	public void setFdOperations(List<LbpmOperations> fdOperations) {
		this.fdOperations = fdOperations;
	}

	@Override
	public Class<?> getFormClass() {
		return LbpmOperMainForm.class;
	}

	/**
	 * Shared by all instances; it stays null until the first getToFormPropertyMap call fills it.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// The base class entries are copied first so the inherited mappings still apply beside
			// the one added below.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// The fdOperations list is mapped onto the form property fdOperationForms by a
			// list-to-form-list convertor, not copied under the same name.
			toFormPropertyMap.put("fdOperations",
					new ModelConvertor_ModelListToFormList("fdOperationForms"));
		}
		return toFormPropertyMap;
	}
}

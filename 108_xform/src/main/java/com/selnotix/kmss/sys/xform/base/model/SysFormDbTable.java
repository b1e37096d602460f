/*
 * Describes a database table bound to a custom form: business name, physical table name, mapping
 * file, the owning form's ID, name, type and template model, and publish and key flags. Tables
 * form a tree: fdTables holds child tables and fdParent points back up, while fdColumns holds the
 * table's SysFormDbColumn entries. Both lists are created empty on first read, so callers can add
 * to them without null checks. Conversion to SysFormDbTableForm uses a shared map that flattens
 * the creator's name, formats the creation time as date-time and turns both lists into form lists.
 */
package com.selnotix.kmss.sys.xform.base.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseCoreInnerModel;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.xform.base.forms.SysFormDbTableForm;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** 绑定表信息 */
public class SysFormDbTable extends BaseCoreInnerModel {

	/**表 业务名称 */
	private String fdName;
	
	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}
	
	/** 是否上线 */
	private Boolean fdIsPublish = Boolean.TRUE;
	
	public Boolean getFdIsPublish() {
		return fdIsPublish;
	}

	public void setFdIsPublish(Boolean fdIsPublish) {
		this.fdIsPublish = fdIsPublish;
	}
	
	private List<SysFormDbColumn> fdColumns;
	
	/**
	 * Replaces null with an empty ArrayList and keeps it, so repeated calls return the same list;
	 * after setFdColumns(null) the next read creates a fresh empty list.
	 */
	public List<SysFormDbColumn> getFdColumns() {
		if (fdColumns == null) {
			fdColumns = new ArrayList<SysFormDbColumn>();
		}
		return fdColumns;
	}

	public void setFdColumns(List<SysFormDbColumn> fdColumns) {
		this.fdColumns = fdColumns;
	}
	
	/**
	 * Child tables of this one, created empty on first read in the same way as fdColumns.
	 */
	private List<SysFormDbTable> fdTables;
	
	public List<SysFormDbTable> getFdTables() {
		if (fdTables == null) {
			fdTables = new ArrayList<SysFormDbTable>();
		}
		return fdTables;
	}

	public void setFdTables(List<SysFormDbTable> fdTables) {
		this.fdTables = fdTables;
	}

	private SysFormDbTable fdParent;
	
	public SysFormDbTable getFdParent() {
		return fdParent;
	}

	public void setFdParent(SysFormDbTable fdParent) {
		this.fdParent = fdParent;
	}

	/** 创建时间 */
	private Date docCreateTime;

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	/** 创建者 */
	private SysOrgPerson docCreator;

	public SysOrgPerson getDocCreator() {
		return docCreator;
	}

	public void setDocCreator(SysOrgPerson docCreator) {
		this.docCreator = docCreator;
	}
	
	/**
	 * Physical table name, kept apart from the business name in fdName.
	 */
	private String fdTable;
	
	public String getFdTable() {
		return fdTable;
	}

	public void setFdTable(String fdTable) {
		this.fdTable = fdTable;
	}
	
	/** 映射文件 */
	private String fdHbm;

	public String getFdHbm() {
		return fdHbm;
	}

	public void setFdHbm(String fdHbm) {
		this.fdHbm = fdHbm;
	}
	
	/** 自定义表单ID */
	private String fdFormId;
	
	public String getFdFormId() {
		return fdFormId;
	}

	public void setFdFormId(String fdFormId) {
		this.fdFormId = fdFormId;
	}
	
	/** 自定义表单名称*/
	private String fdFormName;
	
	public String getFdFormName() {
		return fdFormName;
	}

	public void setFdFormName(String fdFormName) {
		this.fdFormName = fdFormName;
	}
	
	/** 自定义表单类型 */
	private String fdFormType;
	
	public String getFdFormType() {
		return fdFormType;
	}

	public void setFdFormType(String fdFormType) {
		this.fdFormType = fdFormType;
	}
	
	/** 自定义表单模型类 */
	private String fdTemplateModel;
	
	public String getFdTemplateModel() {
		return fdTemplateModel;
	}

	public void setFdTemplateModel(String fdTemplateModel) {
		this.fdTemplateModel = fdTemplateModel;
	}
	
	/**
	 * 转表单域相关映射
	 */
	private static volatile ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Fills a local map and assigns the field only at the end, so no caller sees a half-built
		// map; if two threads race, each builds an equal map and one of them is kept.
		if (toFormPropertyMap == null) {
			ModelToFormPropertyMap map = new ModelToFormPropertyMap();
			map.putAll(super.getToFormPropertyMap());
			// The form field docCreatorName takes the creator's fdName, read through the
			// docCreator link.
			map.put("docCreator.fdName", "docCreatorName");
			map.put("docCreateTime", new ModelConvertor_Common(
					"docCreateTime").setDateTimeType("datetime"));
			// The column list is converted with fdOrder as its index property.
			map.put("fdColumns",
							new ModelConvertor_ModelListToFormList("fdColumns")
							.setIndexProperty("fdOrder"));
			// Child tables are converted with no index property.
			map.put("fdTables",
					new ModelConvertor_ModelListToFormList("fdTables"));												
			toFormPropertyMap = map;
		}
		return toFormPropertyMap;
	}

	public Class<SysFormDbTableForm> getFormClass() {
		return SysFormDbTableForm.class;
	}
	
	private String fdTableType;
	
	public String getFdTableType() {
		return fdTableType;
	}

	public void setFdTableType(String fdTableType) {
		this.fdTableType = fdTableType;
	}
	
	/**
	 * Starts as FALSE until it is set.
	 */
	private Boolean fdIsOneKey = Boolean.FALSE;

	public Boolean getFdIsOneKey() {
		return fdIsOneKey;
	}

	public void setFdIsOneKey(Boolean fdIsOneKey) {
		this.fdIsOneKey = fdIsOneKey;
	}

}

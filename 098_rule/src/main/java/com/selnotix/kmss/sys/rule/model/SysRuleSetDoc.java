/*
 * Models a rule set document: name, order, description, availability, category, creator and
 * alteror with their timestamps, reader and editor lists, the collections of parameters and rules,
 * a mode and a version number. Name and description go through SysLangUtil on the normal
 * accessors, while the Ori accessors touch only the stored field. List getters never return null.
 * getToFormPropertyMap builds, once per instance, the table that maps each property onto
 * SysRuleSetDocForm fields.
 */
package com.selnotix.kmss.sys.rule.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.language.utils.SysLangUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.rule.forms.SysRuleSetDocForm;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 规则库
 */
public class SysRuleSetDoc extends BaseModel {

	/**
	 * 规则库名称
	 */
	private String fdName;
	/**
	 * 排序
	 */
	private Long fdOrder;
	/**
	 * 描述
	 */
	private String fdDesc;
	/**
	 * 修改时间
	 */
	private Date docAlterTime;
	/**
	 * 创建时间
	 */
	private Date docCreateTime;
	/**
	 * 是否有效
	 */
	private Boolean fdIsAvailable;
	/**
	 * 所属类别
	 */
	private SysRuleSetCate sysRuleSetCate;
	/**
	 * 最后修改人
	 */
	private SysOrgPerson docAlteror;
	/**
	 * 创建人
	 */
	private SysOrgPerson docCreator;
	/**
	 * 可阅读者
	 */
	private List<SysOrgElement> authReaders;
	/**
	 * 可编辑者
	 */
	private List<SysOrgElement> authEditors;
	/**
	 * 参数集合
	 */
	private List<SysRuleSetParam> sysRuleSetParams;
	/**
	 * 规则集合
	 */
	private List<SysRuleSetRule> sysRuleSetRules;
	/**
	 * 规则库版本号
	 */
	private Long fdVersion;
	/**
	 * 模式
	 */
	private String fdMode;

	/**
	 * These three default-value strings are given no entry in the form property map built below.
	 */
	private String defaultValType;

	private String defaultDisVal;

	private String defaultVal;

	public String getDefaultValType() {
		return defaultValType;
	}

	public void setDefaultValType(String defaultValType) {
		this.defaultValType = defaultValType;
	}

	public String getDefaultDisVal() {
		return defaultDisVal;
	}

	public void setDefaultDisVal(String defaultDisVal) {
		this.defaultDisVal = defaultDisVal;
	}

	public String getDefaultVal() {
		return defaultVal;
	}

	public void setDefaultVal(String defaultVal) {
		this.defaultVal = defaultVal;
	}

	public String getFdMode() {
		return fdMode;
	}

	public void setFdMode(String fdMode) {
		this.fdMode = fdMode;
	}

	public Long getFdVersion() {
		return fdVersion;
	}

	public void setFdVersion(Long fdVersion) {
		this.fdVersion = fdVersion;
	}

	/**
	 * Unlike getFdNameOri, which returns the field directly, this delegates to
	 * SysLangUtil.getPropValue and passes the stored field as the third argument.
	 */
	public String getFdName() {
		return SysLangUtil.getPropValue(this, "fdName", fdName);
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
		// Stores the raw value first, then hands the same value to SysLangUtil.setPropValue;
		// setFdNameOri does only the first step.
		SysLangUtil.setPropValue(this, "fdName", fdName);
	}

	public String getFdNameOri() {
		return this.fdName;
	}

	public void setFdNameOri(String fdName) {
		this.fdName = fdName;
	}

	public Long getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(Long fdOrder) {
		this.fdOrder = fdOrder;
	}

	/**
	 * The description uses the same split as fdName: this pair goes through SysLangUtil, while the
	 * Ori pair reads and writes the field alone.
	 */
	public String getFdDesc() {
		return SysLangUtil.getPropValue(this, "fdDesc", fdDesc);
	}

	public void setFdDesc(String fdDesc) {
		this.fdDesc = fdDesc;
		SysLangUtil.setPropValue(this, "fdDesc", fdDesc);
	}

	public String getFdDescOri() {
		return this.fdDesc;
	}

	public void setFdDescOri(String fdDesc) {
		this.fdDesc = fdDesc;
	}

	public Date getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(Date docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public Boolean getFdIsAvailable() {
		return fdIsAvailable;
	}

	public void setFdIsAvailable(Boolean fdIsAvailable) {
		this.fdIsAvailable = fdIsAvailable;
	}

	public SysRuleSetCate getSysRuleSetCate() {
		return sysRuleSetCate;
	}

	public void setSysRuleSetCate(SysRuleSetCate docCategory) {
		this.sysRuleSetCate = docCategory;
	}

	public SysOrgPerson getDocAlteror() {
		return docAlteror;
	}

	public void setDocAlteror(SysOrgPerson docAlteror) {
		this.docAlteror = docAlteror;
	}

	public SysOrgPerson getDocCreator() {
		return docCreator;
	}

	public void setDocCreator(SysOrgPerson docCreator) {
		this.docCreator = docCreator;
	}

	public List<SysOrgElement> getAuthReaders() {
		// A null field yields a new empty list that is not stored back, so elements added to the
		// returned list are lost; assign a list through the setter first. The same holds for the
		// three list getters below.
		return authReaders == null ? new ArrayList<>() : authReaders;
	}

	public void setAuthReaders(List<SysOrgElement> authReaders) {
		this.authReaders = authReaders;
	}

	public List<SysOrgElement> getAuthEditors() {
		return authEditors == null ? new ArrayList<>() : authEditors;
	}

	public void setAuthEditors(List<SysOrgElement> authEditors) {
		this.authEditors = authEditors;
	}

	public List<SysRuleSetParam> getSysRuleSetParams() {
		return sysRuleSetParams == null ? new ArrayList<>() : sysRuleSetParams;
	}

	public void setSysRuleSetParams(List<SysRuleSetParam> sysRuleSetParams) {
		this.sysRuleSetParams = sysRuleSetParams;
	}

	public List<SysRuleSetRule> getSysRuleSetRules() {
		return sysRuleSetRules == null ? new ArrayList<>() : sysRuleSetRules;
	}

	public void setSysRuleSetRules(List<SysRuleSetRule> sysRuleSetRules) {
		this.sysRuleSetRules = sysRuleSetRules;
	}

	@Override
	public Class getFormClass() {
		return SysRuleSetDocForm.class;
	}

	private ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Built lazily and cached on the instance, so later calls return the same map. The super
		// entries are copied first, so any key put afterwards replaces an inherited entry with the
		// same key.
		if (this.toFormPropertyMap == null) {
			this.toFormPropertyMap = new ModelToFormPropertyMap();
			this.toFormPropertyMap.putAll(super.getToFormPropertyMap());

			// 创建时间
			this.toFormPropertyMap.put("docCreateTime",
					new ModelConvertor_Common("docCreateTime").setDateTimeType("datetime"));
			// 更新时间
			this.toFormPropertyMap.put("docAlterTime",
					new ModelConvertor_Common("docAlterTime").setDateTimeType("datetime"));
			// 所属类别
			this.toFormPropertyMap.put("sysRuleSetCate.fdName", "sysRuleSetCateName");
			// Dotted keys flatten a property of the linked object into one form field; for
			// example, sysRuleSetCate.fdId becomes sysRuleSetCateId, and the line above does the
			// same for the category name.
			this.toFormPropertyMap.put("sysRuleSetCate.fdId", "sysRuleSetCateId");
			// 创建人
			this.toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
			this.toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
			// 修改人
			this.toFormPropertyMap.put("docAlteror.fdName", "docAlterorName");
			// The alteror pair maps the same way as the creator. The list entries after this use
			// convertors instead of dotted keys, with reader and editor ids and names given as
			// colon-separated pairs in matching order.
			this.toFormPropertyMap.put("docAlteror.fdId", "docAlterorId");
			// 可使用人
			this.toFormPropertyMap.put("authReaders",
					new ModelConvertor_ModelListToString("authReaderIds:authReaderNames", "fdId:fdName"));
			// 可维护人
			this.toFormPropertyMap.put("authEditors",
					new ModelConvertor_ModelListToString("authEditorIds:authEditorNames", "fdId:fdName"));
			// 参数集合
			this.toFormPropertyMap.put("sysRuleSetParams",
					new ModelConvertor_ModelListToFormList("sysRuleSetParams"));
			// 规则集合
			this.toFormPropertyMap.put("sysRuleSetRules",
					new ModelConvertor_ModelListToFormList("sysRuleSetRules"));

		}
		// Returns the cached map, so a caller that changes it alters the mapping for every later
		// call on this instance.
		return toFormPropertyMap;
	}
}

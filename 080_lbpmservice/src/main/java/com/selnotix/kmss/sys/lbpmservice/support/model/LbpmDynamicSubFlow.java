/*
 * Models a dynamic sub-flow definition: name, description, order, category, parameter-set content,
 * availability flag, node groups, editor list and creation and alteration audit fields. The
 * parameter-set content is read and written through BaseModel's lazy-field helpers.
 * getToFormPropertyMap tells the converter how nested and date properties map onto
 * LbpmDynamicSubFlowForm fields. clone produces a copy with a fresh id, the current user and time
 * as alteror, and its own editor list.
 */
package com.selnotix.kmss.sys.lbpmservice.support.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.hibernate.spi.InterceptFieldEnabled;
import com.selnotix.kmss.sys.lbpmservice.support.forms.LbpmDynamicSubFlowForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LbpmDynamicSubFlow extends BaseModel implements Cloneable, InterceptFieldEnabled {

	private static final long serialVersionUID = 1L;

	private String fdName;

	private String fdParamSetContent;

	private String fdDesc;

	protected Long fdOrder;

	protected LbpmEmbeddedSubFlowCategory docCategory;

	private Date fdCreateTime;

	private SysOrgElement fdCreator;

	private Date fdAlterTime;

	private SysOrgElement fdAlteror;

	private Boolean fdIsAvailable;

	public String getFdParamSetContent() {
		// Reads go through readLazyField, keyed by the property name "fdParamSetContent", instead
		// of returning the field directly. That key has to stay in step with the property.
		return (String) readLazyField("fdParamSetContent", this.fdParamSetContent);
	}

	public void setFdParamSetContent(String fdParamSetContent) {
		// Stores whatever writeLazyField returns, not the raw argument.
		this.fdParamSetContent = (String) writeLazyField("fdParamSetContent", this.fdParamSetContent, fdParamSetContent);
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

	public Long getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(Long fdOrder) {
		this.fdOrder = fdOrder;
	}

	public LbpmEmbeddedSubFlowCategory getDocCategory() {
		return docCategory;
	}

	public void setDocCategory(LbpmEmbeddedSubFlowCategory docCategory) {
		this.docCategory = docCategory;
	}

	public Date getFdCreateTime() {
		return fdCreateTime;
	}

	public void setFdCreateTime(Date fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}

	public SysOrgElement getFdCreator() {
		return fdCreator;
	}

	public void setFdCreator(SysOrgElement fdCreator) {
		this.fdCreator = fdCreator;
	}

	public Date getFdAlterTime() {
		return fdAlterTime;
	}

	public void setFdAlterTime(Date fdAlterTime) {
		this.fdAlterTime = fdAlterTime;
	}

	public SysOrgElement getFdAlteror() {
		return fdAlteror;
	}

	public void setFdAlteror(SysOrgElement fdAlteror) {
		this.fdAlteror = fdAlteror;
	}

	public Boolean getFdIsAvailable() {
		// A null flag counts as available. The getter replaces null with TRUE and stores it, so
		// even after setFdIsAvailable(null) the next read returns TRUE and keeps it.
		if (this.fdIsAvailable == null) {
			this.fdIsAvailable = Boolean.TRUE;
		}
		return fdIsAvailable;
	}

	public void setFdIsAvailable(Boolean fdIsAvailable) {
		this.fdIsAvailable = fdIsAvailable;
	}

	public List<LbpmDynamicSubFlowNodeGroup> getNodeGroupList() {
		return nodeGroupList;
	}

	public void setNodeGroupList(List<LbpmDynamicSubFlowNodeGroup> nodeGroupList) {
		this.nodeGroupList = nodeGroupList;
	}

	/**
	 * Starts as an empty list, so getNodeGroupList is non-null unless a caller sets null.
	 */
	private List<LbpmDynamicSubFlowNodeGroup> nodeGroupList = new ArrayList<LbpmDynamicSubFlowNodeGroup>();

	private Boolean fdIsModified;

	@SuppressWarnings("rawtypes")
	@Override
	public Class<LbpmDynamicSubFlowForm> getFormClass() {
		// Unlike the sibling models in this package, this one binds a real form class.
		return LbpmDynamicSubFlowForm.class;
	}

	public Boolean getFdIsModified() {
		return fdIsModified;
	}

	public void setFdIsModified(Boolean fdIsModified) {
		this.fdIsModified = fdIsModified;
	}

	/**
	 * 维护权限
	 */
	protected List authEditors = new ArrayList();

	/**
	 * The list is raw. Its elements must expose fdId and deptLevelNames, because the form mapping
	 * reads those two properties from each element.
	 */
	public List getAuthEditors() {
		return authEditors;
	}

	public void setAuthEditors(List authEditors) {
		this.authEditors = authEditors;
	}

	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Built once on the first call and held statically, so every instance shares one map. It
		// starts from the base mapping and then adds category, creator, alteror, date and editor
		// entries.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("docCategory.fdId", "fdCategoryId");
			toFormPropertyMap.put("docCategory.fdName", "fdCategoryName");
			toFormPropertyMap.put("fdCreator.fdId", "docCreatorId");
			toFormPropertyMap.put("fdCreator.fdName", "docCreatorName");
			// Creation time goes to docCreateTime and is converted as a date-time value rather
			// than a date only. The alteration time is handled the same way below.
			toFormPropertyMap.put("fdCreateTime",
					new ModelConvertor_Common("docCreateTime").setDateTimeType("datetime"));
			toFormPropertyMap.put("fdAlteror.fdId", "docAlterorId");
			toFormPropertyMap.put("fdAlteror.fdName", "docAlterorName");
			toFormPropertyMap.put("fdAlterTime",
					new ModelConvertor_Common("docAlterTime").setDateTimeType("datetime"));
			// The editor list becomes two form strings, matched by position: each element's fdId
			// goes into authEditorIds and its deptLevelNames into authEditorNames.
			toFormPropertyMap.put("authEditors",
					new ModelConvertor_ModelListToString("authEditorIds:authEditorNames", "fdId:deptLevelNames"));
		}
		return toFormPropertyMap;
	}

	@Override
	public LbpmDynamicSubFlow clone() throws CloneNotSupportedException {
		// Only authEditors is given a new list below. Every other reference, such as
		// nodeGroupList, docCategory and fdCreator, stays as super.clone left it, and the creator
		// and creation time are not reset.
		LbpmDynamicSubFlow lbpmDynamicSubFlow = (LbpmDynamicSubFlow) super.clone();
		// A new id keeps the copy from carrying the original's primary key.
		lbpmDynamicSubFlow.setFdId(IDGenerator.generateID());
		// 默认的复制人
		lbpmDynamicSubFlow.setFdAlteror(UserUtil.getUser());
		// 默认的复制时间
		lbpmDynamicSubFlow.setFdAlterTime(new Date());
		// 权限也复制到新的列表中
		List authEditors2 = new ArrayList();
		// The copy gets its own list holding the same editor elements, so adding or removing
		// editors on the copy leaves the original's list unchanged.
		authEditors2.addAll(authEditors);
		lbpmDynamicSubFlow.setAuthEditors(authEditors2);
		return lbpmDynamicSubFlow;
	}

}

/*
 * Holds one version of a sub-flow template: its name, description, content, version number,
 * current-version flag, category, scope, editors, and who created and last changed it. Content and
 * scope values pass through readLazyField and writeLazyField, while the other fields are read and
 * written directly. getToFormPropertyMap builds one static map shared by all instances, which adds
 * category, creator, alteror, time and editor entries to the inherited ones for conversion to
 * LbpmEmbeddedSubFlowForm. clone turns the current record into the next version: it gets a new ID,
 * the version plus one, the current user and time as alteror, and its own editor list.
 */
package com.selnotix.kmss.sys.lbpmservice.support.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.hibernate.spi.InterceptFieldEnabled;
import com.selnotix.kmss.sys.lbpmservice.support.forms.LbpmEmbeddedSubFlowForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 子流程模板表
 */
public class LbpmEmbeddedSubFlow extends BaseModel
		implements Cloneable,
		InterceptFieldEnabled {

	private static final long serialVersionUID = 1L;

	public String getFdRefId() {
		return fdRefId;
	}

	public void setFdRefId(String fdRefId) {
		this.fdRefId = fdRefId;
	}

	private String fdRefId;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	private String fdName;

	// 模板文档描述
	public String getFdDesc() {
		return fdDesc;
	}

	public void setFdDesc(String fdDesc) {
		this.fdDesc = fdDesc;
	}

	private String fdDesc;
	// 模板文档内容
	protected String fdContent;
	// 版本
	protected Long fdVersion;
	// 是否当前版本
	protected Boolean fdIsCurrentVersion;
	// 顺序号
	protected Long fdOrder;
	// 模板文档分类
	protected LbpmEmbeddedSubFlowCategory docCategory;

	public String getFdContent() {
		// Returns whatever readLazyField yields for the name "fdContent" and the stored field, so
		// the name string must match the one the setter passes.
		return (String) readLazyField("fdContent", fdContent);
	}

	public void setFdContent(String fdContent) {
		// writeLazyField is given both the old and the new value, and its result is what gets
		// stored; the argument is never assigned to the field directly.
		this.fdContent = (String) writeLazyField("fdContent", this.fdContent, fdContent);
	}

	public Long getFdVersion() {
		return this.fdVersion;
	}

	public void setFdVersion(Long fdVersion) {
		this.fdVersion = fdVersion;
	}

	public Boolean getFdIsCurrentVersion() {
		return this.fdIsCurrentVersion;
	}

	public void setFdIsCurrentVersion(Boolean fdIsCurrentVersion) {
		this.fdIsCurrentVersion = fdIsCurrentVersion;
	}

	public Long getFdOrder() {
		return this.fdOrder;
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
	// 权限编辑者
	protected java.util.List authEditors = new ArrayList();
	private Date fdCreateTime;
	private SysOrgElement fdCreator;
	private Date fdAlterTime;
	private SysOrgElement fdAlteror;
	// 场所Id
	protected String fdScopeId;
	// 场所名称
	protected String fdScopeName;
	// 是否有效
	private Boolean fdIsAvailable;
	// 是否已修改
	private Boolean fdIsModified;

	public java.util.List getAuthEditors() {
		return this.authEditors;
	}

	public void setAuthEditors(java.util.List authEditors) {
		this.authEditors = authEditors;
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

	public String getFdScopeId() {
		// Same lazy-field pattern as the content getter, keyed by "fdScopeId"; the scope name
		// below uses "fdScopeName".
		return (String) readLazyField("fdScopeId", fdScopeId);
	}

	public void setFdScopeId(String fdScopeId) {
		this.fdScopeId = (String) writeLazyField("fdScopeId", this.fdScopeId, fdScopeId);
	}

	public String getFdScopeName() {
		return (String) readLazyField("fdScopeName", fdScopeName);
	}

	public void setFdScopeName(String fdScopeName) {
		this.fdScopeName = (String) writeLazyField("fdScopeName", this.fdScopeName, fdScopeName);
	}

	public Boolean getFdIsAvailable() {
		// A null flag is treated as true and written back. A fresh instance therefore returns TRUE
		// and keeps TRUE stored from then on.
		if (fdIsAvailable == null) {
			fdIsAvailable = Boolean.TRUE;
		}
		return fdIsAvailable;
	}

	public void setFdIsAvailable(Boolean fdIsAvailable) {
		this.fdIsAvailable = fdIsAvailable;
	}

	@Override
	public Class<LbpmEmbeddedSubFlowForm> getFormClass() {
		return LbpmEmbeddedSubFlowForm.class;
	}


	public Boolean getFdIsModified() {
		return fdIsModified;
	}

	public void setFdIsModified(Boolean fdIsModified) {
		this.fdIsModified = fdIsModified;
	}

	/**
	 * Static, so it is built on the first getToFormPropertyMap call and shared by every instance
	 * afterwards.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Only the first call fills the map. Later calls return the same object, so its entries
		// cannot depend on the instance.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// Nested paths flatten a related object into single form fields; for example, the
			// category's fdId goes to fdCategoryId.
			toFormPropertyMap.put("docCategory.fdId", "fdCategoryId");
			toFormPropertyMap.put("docCategory.fdName", "fdCategoryName");
			toFormPropertyMap.put("fdCreator.fdId", "docCreatorId");
			toFormPropertyMap.put("fdCreator.fdName", "docCreatorName");
			// The creation and change times are converted with the datetime type and renamed to
			// docCreateTime and docAlterTime on the form.
			toFormPropertyMap.put("fdCreateTime", new ModelConvertor_Common("docCreateTime").setDateTimeType("datetime"));
			toFormPropertyMap.put("fdAlteror.fdId", "docAlterorId");
			toFormPropertyMap.put("fdAlteror.fdName", "docAlterorName");
			toFormPropertyMap.put("fdAlterTime", new ModelConvertor_Common("docAlterTime").setDateTimeType("datetime"));
			// The editor list becomes two form strings. The colon-separated arguments pair
			// authEditorIds with each element's fdId and authEditorNames with its deptLevelNames.
			toFormPropertyMap.put("authEditors",
					new ModelConvertor_ModelListToString("authEditorIds:authEditorNames", "fdId:deptLevelNames"));

		}
		return toFormPropertyMap;
	}

	@Override
	public LbpmEmbeddedSubFlow clone() throws CloneNotSupportedException {
		// super.clone copies fields shallowly, so the following steps overwrite identity, version
		// and audit fields and replace the shared editor list.
		LbpmEmbeddedSubFlow lbpmEmbeddedSubFlow = (LbpmEmbeddedSubFlow) super.clone();
		// A new ID makes the copy a separate record instead of a second reference to this one.
		lbpmEmbeddedSubFlow.setFdId(IDGenerator.generateID());
		// The copy's version is one past this one's; cloning version 3 yields version 4. This
		// instance's current-version flag is not touched here.
		lbpmEmbeddedSubFlow.setFdVersion(fdVersion + 1);
		lbpmEmbeddedSubFlow.setFdAlteror(UserUtil.getUser());//设置修改人
		lbpmEmbeddedSubFlow.setFdAlterTime(new Date());//设置修改时间
		lbpmEmbeddedSubFlow.setFdIsCurrentVersion(true);
		// A fresh list means that adding or removing editors on the copy leaves the original's
		// list unchanged, though the editor objects themselves are still shared.
		List newAuthEditors = new ArrayList();
		newAuthEditors.addAll(authEditors);
		lbpmEmbeddedSubFlow.setAuthEditors(newAuthEditors);
		return lbpmEmbeddedSubFlow;
	}
}

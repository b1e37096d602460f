/*
 * Persistent role model holding a name, alias, description, module path, type, template, audit
 * fields, category, readers, editors, role assignments, and two lists of related roles. The role
 * lists are stored through the Hbm accessors, while the Fd accessors hand out copies or refill the
 * stored list in place. isSysRole classifies a role by its alias and isAreaRole by its type.
 * getToFormPropertyMap builds, once per class, the model-to-form mapping for SysAuthRoleForm.
 */
package com.selnotix.kmss.sys.authorization.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.authorization.forms.SysAuthRoleForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.StringUtil;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 角色
 *
 */
public class SysAuthRole extends BaseModel implements Serializable {

	private static final long serialVersionUID = 9168087928088211788L;
	private String fdName;
	private Date docCreateTime;
	private SysOrgPerson docAlteror;
	private Date docAlterTime;
	private String fdAlias;
	private String fdDescription;
	private String fdModulePath;
	private String fdType;
	private List<SysAuthRole> fdInhRoles;
	private List<SysAuthRole> fdRolesInh;
	private SysOrgPerson fdCreator;

	private String fdTemplate;

	private String fdTemplateId;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date createTime) {
		this.docCreateTime = createTime;
	}

	public SysOrgPerson getDocAlteror() {
		return docAlteror;
	}

	public void setDocAlteror(SysOrgPerson docAlteror) {
		this.docAlteror = docAlteror;
	}

	public Date getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(Date docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	public String getFdAlias() {
		return fdAlias;
	}

	public void setFdAlias(String fdAlias) {
		this.fdAlias = fdAlias;
	}

	/**
	 * Only a null alias makes this false; any set alias marks a system role.
	 */
	public boolean isSysRole() {
		if (this.fdAlias != null) {
			return true;
		}
		return false;
	}

	public String getFdDescription() {
		return fdDescription;
	}

	public void setFdDescription(String fdDescription) {
		this.fdDescription = fdDescription;
	}

	public String getFdModulePath() {
		return fdModulePath;
	}

	public void setFdModulePath(String fdModulePath) {
		this.fdModulePath = fdModulePath;
	}

	public String getFdType() {
		return fdType;
	}

	public void setFdType(String fdType) {
		this.fdType = fdType;
	}

	/**
	 * The Hbm pair stores and returns the list object itself, unlike the Fd variants below.
	 */
	public List<SysAuthRole> getHbmInhRoles() {
		return fdInhRoles;
	}

	public void setHbmInhRoles(List<SysAuthRole> inhRoles) {
		this.fdInhRoles = inhRoles;
	}

	/**
	 * Returns a fresh list, never null, so changes to the result do not affect the role's stored
	 * list.
	 */
	public List<SysAuthRole> getFdInhRoles() {
		List<SysAuthRole> rtnVal = new ArrayList<SysAuthRole>();
		if (getHbmInhRoles() != null) {
			rtnVal.addAll(getHbmInhRoles());
		}
		return rtnVal;
	}

	/**
	 * Keeps the stored list object when one exists and replaces its contents, so anything holding
	 * that list sees the change. A null argument leaves the list empty.
	 */
	public void setFdInhRoles(List<SysAuthRole> inhroles) {
		if (this.fdInhRoles == null) {
			this.fdInhRoles = new ArrayList<SysAuthRole>();
		} else {
			this.fdInhRoles.clear();
		}
		if (inhroles != null) {
			this.fdInhRoles.addAll(inhroles);
		}
	}

	public List<SysAuthRole> getHbmRolesInh() {
		return fdRolesInh;
	}

	public void setHbmRolesInh(List<SysAuthRole> rolesInh) {
		this.fdRolesInh = rolesInh;
	}

	/**
	 * Copies the stored list in the same way as getFdInhRoles, returning an empty list when none
	 * is stored.
	 */
	public List<SysAuthRole> getFdRolesInh() {
		List<SysAuthRole> rtnVal = new ArrayList<SysAuthRole>();
		if (getHbmRolesInh() != null) {
			rtnVal.addAll(getHbmRolesInh());
		}
		return rtnVal;
	}

	public SysOrgPerson getFdCreator() {
		return fdCreator;
	}

	public void setFdCreator(SysOrgPerson creator) {
		this.fdCreator = creator;
	}

	public String getFdTemplate() {
		return fdTemplate;
	}

	public void setFdTemplate(String fdTemplate) {
		this.fdTemplate = fdTemplate;
	}

	/**
	 * Returns null whenever StringUtil.isNull reports the stored id as null, so callers need to
	 * check for a single null value only.
	 */
	public String getFdTemplateId() {
		if (StringUtil.isNull(fdTemplateId)) {
			return null;
		} else {
			return fdTemplateId;
		}
	}

	public void setFdTemplateId(String fdTemplateId) {
		this.fdTemplateId = fdTemplateId;
	}

	/**
	 * 使用者
	 */
	protected List authReaders = new ArrayList();

	/**
	 * Raw, untyped list that starts empty rather than null. The setter stores whatever it is
	 * given, including null.
	 */
	public List getAuthReaders() {
		return authReaders;
	}

	public void setAuthReaders(List authReaders) {
		this.authReaders = authReaders;
	}

	/**
	 * 可维护者
	 */
	private List<SysOrgElement> authEditors = new ArrayList<>();

	/**
	 * 角色类别
	 */
	private SysAuthCategory sysAuthCategory;

	// 角色用户
	protected List<SysAuthUra> authUra;

	public List<SysOrgElement> getAuthEditors() {
		return authEditors;
	}

	public void setAuthEditors(List<SysOrgElement> authEditors) {
		this.authEditors = authEditors;
	}

	public SysAuthCategory getSysAuthCategory() {
		return sysAuthCategory;
	}

	public void setSysAuthCategory(SysAuthCategory sysAuthCategory) {
		this.sysAuthCategory = sysAuthCategory;
	}

	public List<SysAuthUra> getAuthUra() {
		return authUra;
	}

	public void setAuthUra(List<SysAuthUra> authUra) {
		this.authUra = authUra;
	}

	/**
	 * @return true:区域角色 或 目录权限
	 */
	public boolean isAreaRole() {
		// Type "1" or "2" counts as an area role. A null type returns false, because equals is
		// called on the literal.
		if ("1".equals(getFdType()) || "2".equals(getFdType())) {
			return true;
		}

		return false;
	}

	/**
	 * Names the form type that this model converts to, using the property map below.
	 */
	public Class<?> getFormClass() {
		return SysAuthRoleForm.class;
	}

	/**
	 * Per-class cache, volatile so that a map assigned by one thread is seen fully built by
	 * others.
	 */
	private static volatile ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Unlike SysAuthArea, this starts from an empty map instead of the parent's mappings, so
		// only the entries listed here are converted. Concurrent first calls may each build an
		// equal map.
		if (toFormPropertyMap == null) {
			ModelToFormPropertyMap toFormPropertyMap = new ModelToFormPropertyMap();
			// Only the creator's id and name are flattened, and both dates go through a datetime
			// convertor.
			toFormPropertyMap.put("fdCreator.fdId", "fdCreatorId");
			toFormPropertyMap.put("fdCreator.fdName", "fdCreatorName");

			// 创建时间
			toFormPropertyMap.put("docCreateTime",
					new ModelConvertor_Common("docCreateTime").setDateTimeType("datetime"));
			toFormPropertyMap.put("docAlteror.fdName", "docAlterorName");

			// 最后修改时间
			toFormPropertyMap.put("docAlterTime",
					new ModelConvertor_Common("docAlterTime").setDateTimeType("datetime"));
			// The category reference becomes fdCategoryId and fdCategoryName, names that differ
			// from the model property.
			toFormPropertyMap.put("sysAuthCategory.fdId", "fdCategoryId");
			toFormPropertyMap.put("sysAuthCategory.fdName", "fdCategoryName");
			// The role-assignment list becomes a list of forms under authUraForms.
			toFormPropertyMap.put("authUra", new ModelConvertor_ModelListToFormList("authUraForms"));
			// Editors and readers are each flattened into an id string and a name string, taken
			// from fdId and fdName in order.
			toFormPropertyMap.put("authEditors",
					new ModelConvertor_ModelListToString("authEditorIds:authEditorNames", "fdId:fdName"));
			toFormPropertyMap.put("authReaders",
					new ModelConvertor_ModelListToString("authReaderIds:authReaderNames", "fdId:fdName"));
			// Assigned only after every entry is in, so no reader sees a partly built map.
			SysAuthRole.toFormPropertyMap = toFormPropertyMap;
		}
		// Here the name refers to the static field, because the local map's scope ended with the
		// if block.
		return toFormPropertyMap;
	}

	/**
	 * Copies only the alias, and every other field declared here keeps its default in the new
	 * object. Because isSysRole depends only on the alias, the copy is a system role exactly when
	 * the original is.
	 */
	public Object copy() throws IOException, ClassNotFoundException {
		SysAuthRole copyObj = new SysAuthRole();
		copyObj.setFdAlias(this.getFdAlias());
		return copyObj;
	}
}

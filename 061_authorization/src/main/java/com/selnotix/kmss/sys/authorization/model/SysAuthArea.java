/*
 * Persistent tree node for an authorization area, with its name, order, availability flag, sync
 * type, audit fields, and lists of role assignments, organization elements and default areas.
 * Child areas are reached only through the Hbm accessors. getToFormPropertyMap builds a mapping
 * once per class and caches it; it pairs this model with SysAuthAreaForm by flattening references
 * into id and name properties and lists into form lists or id and name strings.
 */
package com.selnotix.kmss.sys.authorization.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseTreeModel;
import com.selnotix.kmss.common.model.IBaseTreeModel;
import com.selnotix.kmss.sys.authorization.forms.SysAuthAreaForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.Date;
import java.util.List;

public class SysAuthArea extends BaseTreeModel implements IBaseTreeModel {

	private static final long serialVersionUID = 8769886732338960095L;

	protected String fdName;
	protected Integer fdOrder;
	protected Boolean fdIsAvailable;
	protected Date docCreateTime;
	protected Date docAlterTime;
	protected Integer fdOasSyncType;
	/**
	 * Backing list for getHbmChildren and setHbmChildren, which store and return this list object
	 * itself without copying.
	 */
	protected List<SysAuthArea> children;
	protected SysOrgElement docCreator;
	protected SysOrgElement docAlteror;
	protected Boolean fdCreateRole;
	protected List<SysAuthUra> authUra;
	protected List<SysOrgElement> authAreaVisitor;
	protected List<SysOrgElement> authAreaOrg;
	protected List<SysOrgElement> authAreaAdmin;
	protected List<SysAuthDefaultArea> authDefaultArea;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public Integer getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(Integer fdOrder) {
		this.fdOrder = fdOrder;
	}

	public Boolean getFdIsAvailable() {
		return fdIsAvailable;
	}

	public void setFdIsAvailable(Boolean fdIsAvailable) {
		this.fdIsAvailable = fdIsAvailable;
	}

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public Date getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(Date docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	public Integer getFdOasSyncType() {
		return fdOasSyncType;
	}

	public void setFdOasSyncType(Integer fdOasSyncType) {
		this.fdOasSyncType = fdOasSyncType;
	}

	public List<SysAuthArea> getHbmChildren() {
		return children;
	}

	public void setHbmChildren(List<SysAuthArea> children) {
		this.children = children;
	}

	public SysOrgElement getDocCreator() {
		return docCreator;
	}

	public void setDocCreator(SysOrgElement docCreator) {
		this.docCreator = docCreator;
	}

	public SysOrgElement getDocAlteror() {
		return docAlteror;
	}

	public void setDocAlteror(SysOrgElement docAlteror) {
		this.docAlteror = docAlteror;
	}

	public Boolean getFdCreateRole() {
		return fdCreateRole;
	}

	public void setFdCreateRole(Boolean fdCreateRole) {
		this.fdCreateRole = fdCreateRole;
	}

	public List<SysAuthUra> getAuthUra() {
		return authUra;
	}

	public void setAuthUra(List<SysAuthUra> authUra) {
		this.authUra = authUra;
	}

	public List<SysOrgElement> getAuthAreaVisitor() {
		return authAreaVisitor;
	}

	public void setAuthAreaVisitor(List<SysOrgElement> authAreaVisitor) {
		this.authAreaVisitor = authAreaVisitor;
	}

	public List<SysOrgElement> getAuthAreaOrg() {
		return authAreaOrg;
	}

	public void setAuthAreaOrg(List<SysOrgElement> authAreaOrg) {
		this.authAreaOrg = authAreaOrg;
	}

	public List<SysOrgElement> getAuthAreaAdmin() {
		return authAreaAdmin;
	}

	public void setAuthAreaAdmin(List<SysOrgElement> authAreaAdmin) {
		this.authAreaAdmin = authAreaAdmin;
	}

	public List<SysAuthDefaultArea> getAuthDefaultArea() {
		return authDefaultArea;
	}

	public void setAuthDefaultArea(List<SysAuthDefaultArea> authDefaultArea) {
		this.authDefaultArea = authDefaultArea;
	}

	/**
	 * Names the form type that this model converts to, using the property map below.
	 */
	public Class<?> getFormClass() {
		return SysAuthAreaForm.class;
	}

	/**
	 * Shared by all instances. It is volatile so that a map assigned by one thread is seen fully
	 * built by others.
	 */
	private static volatile ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Lazy init without a lock: two threads may each build a map on the first call, but their
		// contents are identical and the last assignment wins.
		if (toFormPropertyMap == null) {
			ModelToFormPropertyMap toFormPropertyMap = new ModelToFormPropertyMap();
			// Starts from the parent's mappings so inherited fields convert as well. Entries put
			// afterwards override any parent entry with the same key.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// A string value maps a dotted model path to a flat form property; for example
			// fdParent.fdName becomes fdParentName.
			toFormPropertyMap.put("fdParent.fdId", "fdParentId");
			toFormPropertyMap.put("fdParent.fdName", "fdParentName");

			toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");

			toFormPropertyMap.put("docAlteror.fdId", "docAlterorId");
			toFormPropertyMap.put("docAlteror.fdName", "docAlterorName");

			// The role-assignment list becomes a list of forms under authUraForms, and
			// authDefaultArea is handled the same way below.
			toFormPropertyMap.put("authUra", new ModelConvertor_ModelListToFormList("authUraForms"));
			// Each organization-element list is flattened into two form strings. The ids come from
			// fdId into the first named property, and the names come from fdName into the second,
			// paired by position in the colon-separated specs.
			toFormPropertyMap.put("authAreaVisitor", new ModelConvertor_ModelListToString("authAreaVisitorIds:authAreaVisitorNames", "fdId:fdName"));
			toFormPropertyMap.put("authAreaOrg", new ModelConvertor_ModelListToString("authAreaOrgIds:authAreaOrgNames", "fdId:fdName"));
			toFormPropertyMap.put("authAreaAdmin", new ModelConvertor_ModelListToString("authAreaAdminIds:authAreaAdminNames", "fdId:fdName"));
			toFormPropertyMap.put("authDefaultArea", new ModelConvertor_ModelListToFormList("authDefaultAreaForms"));
			// The map is assigned to the static field only after it is completely filled, so no
			// caller sees a partly built map.
			SysAuthArea.toFormPropertyMap = toFormPropertyMap;
		}
		// Outside the if block the name refers to the static field again, not to the local map.
		return toFormPropertyMap;
	}
}

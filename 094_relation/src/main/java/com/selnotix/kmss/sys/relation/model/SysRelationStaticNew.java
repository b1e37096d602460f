/*
 * Defines one relation link. The source document is given by id, model name and subject. The
 * related target is given either by document id and model name or by a hyperlink URL and name,
 * along with a type code and a position. Each link belongs to a SysRelationEntry, may name an
 * associated organization element, and carries a creator flag. getToFormPropertyMap adds form
 * names for the owning entry's id and for the associate's id and name to the parent's map. It
 * builds this once and caches it in a static field for every instance.
 */
package com.selnotix.kmss.sys.relation.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.relation.forms.SysRelationStaticNewForm;

/**
 * 关联资源的定义
 */
public class SysRelationStaticNew extends BaseModel {
	
	private static final long serialVersionUID = -6505047453699549601L;
	
	// 文档关联源ID
	protected java.lang.String fdSourceId;

	public java.lang.String getFdSourceId() {
		return this.fdSourceId;
	}

	public void setFdSourceId(java.lang.String fdSourceId) {
		this.fdSourceId = fdSourceId;
	}

	protected java.lang.String fdSourceModelName;
	
	public java.lang.String getFdSourceModelName() {
		return this.fdSourceModelName;
	}

	public void setFdSourceModelName(java.lang.String fdSourceModelName) {
		this.fdSourceModelName = fdSourceModelName;
	}

	protected String fdSourceDocSubject;
	
	public String getFdSourceDocSubject() {
		return fdSourceDocSubject;
	}

	public void setFdSourceDocSubject(String fdSourceDocSubject) {
		this.fdSourceDocSubject = fdSourceDocSubject;
	}

	// 所类别下的文档ID
	protected java.lang.String fdRelatedId;

	public java.lang.String getFdRelatedId() {
		return this.fdRelatedId;
	}

	public void setFdRelatedId(java.lang.String fdRelatedId) {
		this.fdRelatedId = fdRelatedId;
	}

	//目标关联的类别名称 
	protected java.lang.String fdRelatedModelName;
	
	public java.lang.String getFdRelatedModelName() {
		return this.fdRelatedModelName;
	}

	public void setFdRelatedModelName(java.lang.String fdRelatedModelName) {
		this.fdRelatedModelName = fdRelatedModelName;
	}
	
	/* 以下2参用于超文本关联引入 */
	// 超文本关联url
	protected String fdRelatedUrl;
	
	public String getFdRelatedUrl() {
		return fdRelatedUrl;
	}
	public void setFdRelatedUrl(String fdRelatedUrl) {
		this.fdRelatedUrl = fdRelatedUrl;
	}
	
	// 超文本关联名字
	protected String fdRelatedName;
	
	public String getFdRelatedName() {
		return fdRelatedName;
	}
	public void setFdRelatedName(String fdRelatedName) {
		this.fdRelatedName = fdRelatedName;
	}
	
	// 目标关联类型
	protected java.lang.Integer fdRelatedType;

	/**
	 * Nullable Integer; this class defines no allowed values and does no checking.
	 */
	public java.lang.Integer getFdRelatedType() {
		return this.fdRelatedType;
	}

	public void setFdRelatedType(java.lang.Integer fdRelatedType) {
		this.fdRelatedType = fdRelatedType;
	}
	
	//顺序号
	protected java.lang.Integer fdIndex;

	/**
	 * Nullable position value; this class does not enforce uniqueness or order.
	 */
	public java.lang.Integer getFdIndex() {
		return fdIndex;
	}

	public void setFdIndex(java.lang.Integer fdIndex) {
		this.fdIndex = fdIndex;
	}

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Example: with an associate and owning entry set, the form receives the entry's fdId as
		// fdEntryId and the associate's fdId and fdName as fdAssociateId and fdAssociateName;
		// later calls skip this block and return the cached map.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = super.getToFormPropertyMap();
			toFormPropertyMap.put("sysRelationEntry.fdId", "fdEntryId");
			toFormPropertyMap.put("fdAssociate.fdId", "fdAssociateId");
			toFormPropertyMap.put("fdAssociate.fdName", "fdAssociateName");
		}
		return toFormPropertyMap;
	}
	
	public Class<?> getFormClass() {	
		return SysRelationStaticNewForm.class;
	}
	
	/**
	 * Declared after its use in the method above, which Java allows for fields; it is static, so
	 * it is shared by all instances and filled on the first getToFormPropertyMap call.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;
	
	//所属关联资源
	protected com.selnotix.kmss.sys.relation.model.SysRelationEntry sysRelationEntry = null;

	public com.selnotix.kmss.sys.relation.model.SysRelationEntry getSysRelationEntry() {
		return this.sysRelationEntry;
	}

	public void setSysRelationEntry(com.selnotix.kmss.sys.relation.model.SysRelationEntry sysRelationEntry) {
		this.sysRelationEntry = sysRelationEntry;
	}
	
	// 是否为创建者，未设置时为false
	protected Boolean fdIsCreator;

	/**
	 * A null flag is replaced by Boolean.FALSE and stored, so the first read changes state and
	 * this getter never returns null; the setter can still put null back.
	 */
	public Boolean getFdIsCreator() {
		if (fdIsCreator == null) {
			fdIsCreator = Boolean.FALSE;
		}
		return fdIsCreator;
	}

	public void setFdIsCreator(Boolean fdIsCreator) {
		this.fdIsCreator = fdIsCreator;
	}
	// 相关人
	protected com.selnotix.kmss.sys.organization.model.SysOrgElement fdAssociate;
	
	/**
	 * Nullable; the form mapping reads its fdId and fdName.
	 */
	public SysOrgElement getFdAssociate() {
		return fdAssociate;
	}
	public void setFdAssociate(SysOrgElement fdAssociate) {
		this.fdAssociate = fdAssociate;
	}

}

/*
 * Records one related document under a relation entry: its category name and URL, the template it
 * came from, the main document it points to by id, model name and name, and its position. Each
 * record points back to its owning SysRelationEntry. getToFormPropertyMap exposes that owner's id
 * to the form as fdEntryId. The mapping is built once from the parent's map and kept in a static
 * field for all instances. SysRelationMainDataForm is the form class.
 */
package com.selnotix.kmss.sys.relation.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.relation.forms.SysRelationMainDataForm;

/**
 * 在文档创建时，若使用了关联资源，则相关的配置档会被影射到关联资源中
 * 每个文档被关联时，在此处记录所有被关联的文档
 */
public class SysRelationMainData extends   BaseModel {
	
	private static final long serialVersionUID = 4891861514270849779L;

	
	//类别名称 
	private java.lang.String fdName;

	public java.lang.String getFdName() {
		return this.fdName;
	}

	public void setFdName(java.lang.String fdName) {
		this.fdName = fdName;
	}
	/**
	 * Link to the related record, held as a plain string with no format check.
	 */
	private java.lang.String fdUrl;

	public java.lang.String getFdUrl() {
		return fdUrl;
	}

	public void setFdUrl(java.lang.String fdUrl) {
		this.fdUrl = fdUrl;
	}

	//超链接模板的ID 
	private java.lang.String fdTemplateId;

	public java.lang.String getFdTemplateId() {
		return this.fdTemplateId;
	}
	public void setFdTemplateId(java.lang.String fdTemplateId) {
		this.fdTemplateId = fdTemplateId;
	}


	//超链接模板的名称 
	private java.lang.String fdTemplateModelName;
	
	public java.lang.String getFdTemplateModelName() {
		return this.fdTemplateModelName;
	}

	public void setFdTemplateModelName(java.lang.String fdTemplateModelName) {
		this.fdTemplateModelName = fdTemplateModelName;
	}

	//超链接模板的名称
	private java.lang.String fdTemplateSubject;
	
	public java.lang.String getFdTemplateSubject() {
		return this.fdTemplateSubject;
	}

	public void setFdTemplateSubject(java.lang.String fdTemplateSubject) {
		this.fdTemplateSubject = fdTemplateSubject;
	}

	//关联文档的对应主文档的ID 
	private java.lang.String fdMainDataId;
	
	public java.lang.String getFdMainDataId() {
		return this.fdMainDataId;
	}

	public void setFdMainDataId(java.lang.String fdMainDataId) {
		this.fdMainDataId = fdMainDataId;
	}

	//关联文档的对应主文档的名称  
	private java.lang.String fdMainDataModelName;
	
	public java.lang.String getFdMainDataModelName() {
		return this.fdMainDataModelName;
	}

	public void setFdMainDataModelName(java.lang.String fdMainDataModelName) {
		this.fdMainDataModelName = fdMainDataModelName;
	}

	//关联文档的对应主文档的名称
	private java.lang.String fdMainDataName;
	
	public java.lang.String getFdMainDataName() {
		return this.fdMainDataName;
	}

	public void setFdMainDataName(java.lang.String fdMainDataName) {
		this.fdMainDataName = fdMainDataName;
	}
	//顺序号
	protected java.lang.Integer fdIndex;

	/**
	 * Nullable Integer, so callers that sort records by position must handle a null index.
	 */
	public java.lang.Integer getFdIndex() {
		return fdIndex;
	}

	public void setFdIndex(java.lang.Integer fdIndex) {
		this.fdIndex = fdIndex;
	}
	/*
	重载toFormPropertyMap

	*/
    private static ModelToFormPropertyMap toFormPropertyMap;
    /**
     * The first call adds the owning entry's id under fdEntryId to the parent's map; every later
     * call returns that cached map unchanged, shared across instances.
     */
    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        if (toFormPropertyMap == null) {
        	toFormPropertyMap = super.getToFormPropertyMap();
			toFormPropertyMap.put("sysRelationEntry.fdId", "fdEntryId");
        }
        return toFormPropertyMap;
    }

	//所属关联资源 
	protected com.selnotix.kmss.sys.relation.model.SysRelationEntry sysRelationEntry =null;

	/**
	 * Null until setSysRelationEntry is called; the form mapping reads this entry's fdId for
	 * fdEntryId.
	 */
	public com.selnotix.kmss.sys.relation.model.SysRelationEntry getSysRelationEntry() {
		return this.sysRelationEntry;
	}

	public void setSysRelationEntry(com.selnotix.kmss.sys.relation.model.SysRelationEntry sysRelationEntry) {
		this.sysRelationEntry = sysRelationEntry;
	}

    /**
     * Names the form that conversion targets; the mapping above decides which model properties
     * reach it under which names.
     */
    public Class getFormClass() {	
        return SysRelationMainDataForm.class;
    }

}

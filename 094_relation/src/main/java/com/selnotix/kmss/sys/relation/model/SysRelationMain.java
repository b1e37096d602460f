/*
 * Describes the business module a document belongs to, an optional URL and parameters for opening
 * it through another module, a subject and content description, and the list of relation entries
 * attached to it. The only logic beyond accessors is getToFormPropertyMap. It builds a fresh map,
 * copies the parent's mappings into it and adds a list converter that turns fdRelationEntries into
 * the form's sysRelationEntryFormList. The result is cached in a static field and reused by every
 * instance.
 */
package com.selnotix.kmss.sys.relation.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseCoreInnerModel;
import com.selnotix.kmss.sys.relation.forms.SysRelationMainForm;

/**
 * 关联配置文件 
 * 用于描述当前文档所属的业务模块名称，以及关联文档
 */
public class SysRelationMain extends    BaseCoreInnerModel {
	
	private static final long serialVersionUID = -2022243963342554481L;
	 
	//当通过其他模块的URL来打开时，URL 的地址 
	protected java.lang.String fdOtherUrl;

	public java.lang.String getFdOtherUrl() {
		return this.fdOtherUrl;
	}

	public void setFdOtherUrl(java.lang.String fdOtherUrl) {
		this.fdOtherUrl = fdOtherUrl;
	}

	//参数
	protected java.lang.String fdParameter;

	public java.lang.String getFdParameter() {
		return this.fdParameter;
	}

	public void setFdParameter(java.lang.String fdParameter) {
		this.fdParameter = fdParameter;
	}

	/**
	 * Subject and content of the description, stored as given with no checks.
	 */
	private String fdDesSubject;
	public String getFdDesSubject() {
		return fdDesSubject;
	}
	public void setFdDesSubject(String fdDesSubject) {
		this.fdDesSubject = fdDesSubject;
	}
	private String fdDesContent;
	public String getFdDesContent() {
		return fdDesContent;
	}
	public void setFdDesContent(String fdDesContent) {
		this.fdDesContent = fdDesContent;
	}

    //关联资源列表
    private java.util.List<SysRelationEntry> fdRelationEntries = new java.util.ArrayList<SysRelationEntry>();
	/**
	 * Starts as an empty ArrayList, so a new instance returns an empty list rather than null until
	 * the setter replaces it; the live list is returned, so callers adding to it change this model
	 * directly.
	 */
	public java.util.List<SysRelationEntry> getFdRelationEntries() {
		return fdRelationEntries;
	}
	public void setFdRelationEntries(
			java.util.List<SysRelationEntry> fdRelationEntries) {
		this.fdRelationEntries = fdRelationEntries;
	}
    private static ModelToFormPropertyMap toFormPropertyMap;

    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        if (toFormPropertyMap == null) {
            // A new map is created and filled with putAll, so adding the list converter writes
            // into this class's own map rather than into the map the parent returns.
            toFormPropertyMap = new ModelToFormPropertyMap();
            toFormPropertyMap.putAll(super.getToFormPropertyMap());
            toFormPropertyMap
                    .put(
                            "fdRelationEntries",
                            new ModelConvertor_ModelListToFormList(
                                    "sysRelationEntryFormList"));
        }
        return toFormPropertyMap;
    }

    public Class<?> getFormClass() {
        return SysRelationMainForm.class;
    }
	
}

/*
 * Entity for a topic's catalog node: name, description, order, parent id, count, owning topic and
 * its list of content entries. Conversion to the form is driven by a property map built on first
 * use, which keeps the base mappings, flattens the owning topic into id and name form fields, and
 * hands the content list to a list converter.
 */
package com.selnotix.kmss.kms.kmtopic.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.kms.kmtopic.forms.KmsKmtopicCatelogForm;

import java.util.List;

/**
 * 专题目录  的实体对象
 */
public class KmsKmtopicCatelog extends BaseModel {
    /**
     * 目录名称
     */
    protected String fdName;
    /**
     * 目录描述
     */
    protected String fdDescription;
    /**
     * 排序号
     */
    protected Integer fdOrder;
    /**
     * 父目录id
     */
    protected String fdParentId;
    
    /**
     * Held as a String rather than a number; nothing in this class parses or checks it.
     */
    protected String fdCount;
    /**
     * 所属专题
     */
    protected KmsKmtopicMain kmsKmtopicMain;
    /**
     * 目录内容
     */
    protected java.util.List<KmsKmtopicCatelogContent> fdCatelogContentList;


	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdDescription() {
		return fdDescription;
	}

	public void setFdDescription(String fdDescription) {
		this.fdDescription = fdDescription;
	}

	public Integer getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(Integer fdOrder) {
		this.fdOrder = fdOrder;
	}

	public String getFdParentId() {
		return fdParentId;
	}

	public void setFdParentId(String fdParentId) {
		this.fdParentId = fdParentId;
	}

	public String getFdCount() {
		return fdCount;
	}

	public void setFdCount(String fdCount) {
		this.fdCount = fdCount;
	}

	public KmsKmtopicMain getKmsKmtopicMain() {
		return kmsKmtopicMain;
	}

	public void setKmsKmtopicMain(KmsKmtopicMain kmsKmtopicMain) {
		this.kmsKmtopicMain = kmsKmtopicMain;
	}

	public java.util.List<KmsKmtopicCatelogContent> getFdCatelogContentList() {
		return fdCatelogContentList;
	}

	public void setFdCatelogContentList(
			java.util.List<KmsKmtopicCatelogContent> fdCatelogContentList) {
		this.fdCatelogContentList = fdCatelogContentList;
	}

    @Override
    public Class getFormClass() {
        return KmsKmtopicCatelogForm.class;
    }

    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        // The map is built on the first call and then reused by every instance through the static
        // field.
        if (toFormPropertyMap == null) {
            toFormPropertyMap = new ModelToFormPropertyMap();
            // Base mappings are copied first, so the entries below are added on top and replace
            // any inherited entry with the same key.
            toFormPropertyMap.putAll(super.getToFormPropertyMap());
            // Flattens the owning topic into kmsKmtopicMainId and kmsKmtopicMainName; the name is
            // taken from the topic's docSubject.
            toFormPropertyMap.put("kmsKmtopicMain.fdId", "kmsKmtopicMainId");
            toFormPropertyMap.put("kmsKmtopicMain.docSubject", "kmsKmtopicMainName");
            // The content list is mapped under the same name on the form side, using a converter
            // instead of a plain property path.
            toFormPropertyMap.put("fdCatelogContentList",
                    new ModelConvertor_ModelListToFormList("fdCatelogContentList"));
		}
        return toFormPropertyMap;
    }

    private static ModelToFormPropertyMap toFormPropertyMap;

}

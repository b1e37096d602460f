/*
 * Persistent model of one entry on the knowledge home page, with a name, the top item's title and
 * link, a change time and an owning category. Its property map extends the inherited one so that
 * the category's id and name reach docCategoryId and docCategoryName of KmsHomeKnowledgeIntroForm.
 * That form's own map turns docCategoryId back into the category.
 */
package com.selnotix.kmss.kms.common.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.kms.common.forms.KmsHomeKnowledgeIntroForm;

import java.util.Date;

/**
 * 知识中心首页入口配置项: a named entry of a category, leading to the top item (name and url)
 * shown for it.
 */
public class KmsHomeKnowledgeIntro extends BaseModel {

	private static final long serialVersionUID = 1L;

	/** 名称 */
	protected String fdName;

	/** 靠前条目的标题 */
	protected String fdTopName;

	/** 靠前条目的链接 */
	protected String fdTopUrl;

	/** 修改时间 */
	protected Date docAlterTime;

	/** 所属分类 */
	protected KmsHomeKnowledgeIntroCategory docCategory;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdTopName() {
		return fdTopName;
	}

	public void setFdTopName(String fdTopName) {
		this.fdTopName = fdTopName;
	}

	public String getFdTopUrl() {
		return fdTopUrl;
	}

	public void setFdTopUrl(String fdTopUrl) {
		this.fdTopUrl = fdTopUrl;
	}

	public Date getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(Date docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	public KmsHomeKnowledgeIntroCategory getDocCategory() {
		return docCategory;
	}

	public void setDocCategory(KmsHomeKnowledgeIntroCategory docCategory) {
		this.docCategory = docCategory;
	}

	@Override
	public Class getFormClass() {
		return KmsHomeKnowledgeIntroForm.class;
	}

	/**
	 * Declared volatile so that a thread reading a non-null value also sees the map fully filled.
	 */
	private static volatile ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			// The map is filled as a local and only published when complete. Concurrent first
			// calls may each build one, but every build holds the same entries.
			ModelToFormPropertyMap map = new ModelToFormPropertyMap();
			map.putAll(super.getToFormPropertyMap());
			map.put("docCategory.fdId", "docCategoryId");
			map.put("docCategory.fdName", "docCategoryName");
			toFormPropertyMap = map;
		}
		return toFormPropertyMap;
	}
}

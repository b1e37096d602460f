/*
 * Entity for one entry listed under a topic catalog: a reference to a knowledge item (its id,
 * module name, link, category, author, subject, description and publish time) together with order,
 * knowledge-type and content-type codes and the owning catalog. The members are plain getters and
 * setters. Conversion to its form uses a static property map built on first use, which keeps the
 * base mappings and flattens the owning catalog into id and name fields.
 */
package com.selnotix.kmss.kms.kmtopic.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.kms.kmtopic.forms.KmsKmtopicCatelogContentForm;

import java.util.Date;

/**
 * 专题目录内容  的实体对象
 */
public class KmsKmtopicCatelogContent extends BaseModel {

    /**
     * 排序号
     */
    protected Integer fdOrder;
    /**
     * 所属分类
     */
    protected String fdKmCategory;
    /**
     * 创建者
     */
    protected String fdKmAuthor;
    /**
     * 访问路径
     */
    protected String fdKmLink;
    /**
     * 模块名称
     */
    protected String fdModelName;
    /**
     * 知识模块ID
     */
    protected String fdKmId;
    /**
     * 介绍
     */
    protected String fdKmDescription;
    /**
     * 文件发布时间
     */
    protected java.util.Date kmDocPublishTime;
    /**
     * 文件标题
     */
    protected String kmDocSubject;
    
    /**
	 * 知识来源
	 * 
	 * @Description: 用于区分知识来源
	 */
	private Integer fdKnowledgeType;

	/**
	 * 内容类型
	 * 
	 * @Description: 用于区分内容类型
	 */
	private Integer fdContentType;
    /**
     * 所属目录
     */
    protected KmsKmtopicCatelog fdCatelog;

    /**
     * 排序号
     */



	public Integer getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(Integer fdOrder) {
		this.fdOrder = fdOrder;
	}

              
    /**
     * 所属分类
     */



	public String getFdKmCategory() {
		return fdKmCategory;
	}

	public void setFdKmCategory(String fdKmCategory) {
		this.fdKmCategory = fdKmCategory;
	}

              
    /**
     * 创建者
     */



	public String getFdKmAuthor() {
		return fdKmAuthor;
	}

	public void setFdKmAuthor(String fdKmAuthor) {
		this.fdKmAuthor = fdKmAuthor;
	}

              
    /**
     * 访问路径
     */



	public String getFdKmLink() {
		return fdKmLink;
	}

	public void setFdKmLink(String fdKmLink) {
		this.fdKmLink = fdKmLink;
	}

              
    /**
     * 模块名称
     */



	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

              
    /**
     * 知识模块ID
     */



	public String getFdKmId() {
		return fdKmId;
	}

	public void setFdKmId(String fdKmId) {
		this.fdKmId = fdKmId;
	}

              
    /**
     * 介绍
     */



	public String getFdKmDescription() {
		return fdKmDescription;
	}

	public void setFdKmDescription(String fdKmDescription) {
		this.fdKmDescription = fdKmDescription;
	}

              
    /**
     * 文件发布时间
     */



	public java.util.Date getKmDocPublishTime() {
		return kmDocPublishTime;
	}

	public void setKmDocPublishTime(java.util.Date kmDocPublishTime) {
		this.kmDocPublishTime = kmDocPublishTime;
	}

              
    /**
     * 文件标题
     */



	public String getKmDocSubject() {
		return kmDocSubject;
	}

	public void setKmDocSubject(String kmDocSubject) {
		this.kmDocSubject = kmDocSubject;
	}

	/**
	 * Stored as a raw Integer code; this class gives its values no meaning and does no range
	 * check, and the same holds for fdContentType.
	 */
	public Integer getFdKnowledgeType() {
		return fdKnowledgeType;
	}

	public void setFdKnowledgeType(Integer fdKnowledgeType) {
		this.fdKnowledgeType = fdKnowledgeType;
	}

	public Integer getFdContentType() {
		return fdContentType;
	}

	public void setFdContentType(Integer fdContentType) {
		this.fdContentType = fdContentType;
	}

	/**
	 * Back reference to the owning catalog; the catalog side lists its entries in
	 * fdCatelogContentList.
	 */
	public KmsKmtopicCatelog getFdCatelog() {
		return fdCatelog;
	}

	public void setFdCatelog(KmsKmtopicCatelog fdCatelog) {
		this.fdCatelog = fdCatelog;
	}

	@Override
	public Class getFormClass() {
		return KmsKmtopicCatelogContentForm.class;
	}

    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        // Built on the first call and then shared by all instances through the static field.
        if (toFormPropertyMap == null) {
            toFormPropertyMap = new ModelToFormPropertyMap();
            // Inherited mappings go in first; the two catalog entries below are then added,
            // replacing any inherited entry with the same key.
            toFormPropertyMap.putAll(super.getToFormPropertyMap());
            // For a catalog with fdId "c1" and fdName "Intro", the form receives fdCatelogId "c1"
            // and fdCatelogName "Intro".
            toFormPropertyMap.put("fdCatelog.fdId", "fdCatelogId");
            toFormPropertyMap.put("fdCatelog.fdName", "fdCatelogName");
		}
        return toFormPropertyMap;
    }

    private static ModelToFormPropertyMap toFormPropertyMap;

}

/*
 * Models one topic as a document: its category, posts, catalogue entries and extension data. The
 * property map tells the convertor to copy the category's id and name into KmsKmtopicMainForm. It
 * also turns the catalogue models into their forms, the reverse of the form's own map. The
 * extension data info wraps this instance from construction and, unlike in the maps model, can be
 * replaced through a setter.
 */
package com.selnotix.kmss.kms.kmtopic.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.kms.kmtopic.forms.KmsKmtopicMainForm;
import com.selnotix.kmss.sys.doc.model.SysDocBaseInfo;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.metadata.model.ExtendDataModelInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 专题
 */
@SuppressWarnings("serial")
public class KmsKmtopicMain extends SysDocBaseInfo implements IExtendDataModel {

	/**
	 * 所属分类
	 */
	protected KmsKmtopicCategory docCategory;

	public KmsKmtopicCategory getDocCategory() {
		return docCategory;
	}

	public void setDocCategory(KmsKmtopicCategory docCategory) {
		this.docCategory = docCategory;
	}

	/**
	 * 所属岗位
	 */
	protected List docPosts = new ArrayList();

	public List getDocPosts() {
		return docPosts;
	}

	public void setDocPosts(List docPosts) {
		this.docPosts = docPosts;
	}

	/**
	 * 专题目录
	 */
	protected List<KmsKmtopicCatelog> fdCatelogList = new ArrayList<KmsKmtopicCatelog>();

	/**
	 * Starts as an empty list, which the form-to-model convertor fills from the form's
	 * fdCatelogList.
	 */
	public List<KmsKmtopicCatelog> getFdCatelogList() {
		return fdCatelogList;
	}

	public void setFdCatelogList(List<KmsKmtopicCatelog> fdCatelogList) {
		this.fdCatelogList = fdCatelogList;
	}

	private ExtendDataModelInfo extendDataModelInfo = new ExtendDataModelInfo(this);

	private String extendDataXML;

	private String extendFilePath;

	@Override
	public ExtendDataModelInfo getExtendDataModelInfo() {
		return extendDataModelInfo;
	}

	/**
	 * Replaces the info object built around this instance at construction with the one given.
	 */
	public void setExtendDataModelInfo(ExtendDataModelInfo extendDataModelInfo) {
		this.extendDataModelInfo = extendDataModelInfo;
	}

	@Override
	public String getExtendDataXML() {
		return extendDataXML;
	}

	@Override
	public void setExtendDataXML(String extendDataXML) {
		this.extendDataXML = extendDataXML;
	}

	@Override
	public String getExtendFilePath() {
		return extendFilePath;
	}

	@Override
	public void setExtendFilePath(String extendFilePath) {
		this.extendFilePath = extendFilePath;
	}

	@Override
	public Class getFormClass() {
		return KmsKmtopicMainForm.class;
	}

	/**
	 * One static map, built on the first call and shared by every topic instance.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("docCategory.fdId", "docCategoryId");
			toFormPropertyMap.put("docCategory.fdName", "docCategoryName");
			// Converts the catalogue model list into the form's fdCatelogList instead of copying
			// it as a plain value.
			toFormPropertyMap.put("fdCatelogList",
					new ModelConvertor_ModelListToFormList("fdCatelogList"));
		}
		return toFormPropertyMap;
	}
}

/*
 * Carries the fields of a topic's edit page: its category id and name, the comma-separated ids
 * picked for a batch property change, the catalogue entry forms and the extension data. reset
 * gives each of these a fresh empty state before the parent resets its own fields. On save, the
 * property map turns docCategoryId into the KmsKmtopicCategory set on docCategory. It also
 * converts the catalogue form list into the model's list.
 */
package com.selnotix.kmss.kms.kmtopic.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.kms.kmtopic.model.KmsKmtopicCategory;
import com.selnotix.kmss.kms.kmtopic.model.KmsKmtopicMain;
import com.selnotix.kmss.sys.doc.forms.SysDocBaseInfoForm;
import com.selnotix.kmss.sys.metadata.forms.ExtendDataFormInfo;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataForm;
import com.selnotix.kmss.util.AutoArrayList;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

/**
 * 专题表单
 */
@SuppressWarnings("serial")
public class KmsKmtopicMainForm extends SysDocBaseInfoForm implements IExtendDataForm {

	protected String docCategoryId = null;

	public String getDocCategoryId() {
		return docCategoryId;
	}

	public void setDocCategoryId(String docCategoryId) {
		this.docCategoryId = docCategoryId;
	}

	protected String docCategoryName = null;

	public String getDocCategoryName() {
		return docCategoryName;
	}

	public void setDocCategoryName(String docCategoryName) {
		this.docCategoryName = docCategoryName;
	}

	/**
	 * 批量修改属性时选中的文档id，以逗号分隔
	 */
	protected String idList = null;

	public String getIdList() {
		return idList;
	}

	public void setIdList(String idList) {
		this.idList = idList;
	}

	/**
	 * Typed with KmsKmtopicCatelogForm; reset replaces this list with a fresh one of the same type
	 * rather than clearing it.
	 */
	protected List<KmsKmtopicCatelogForm> fdCatelogList = new AutoArrayList(
			KmsKmtopicCatelogForm.class);

	public List<KmsKmtopicCatelogForm> getFdCatelogList() {
		return fdCatelogList;
	}

	public void setFdCatelogList(List<KmsKmtopicCatelogForm> fdCatelogList) {
		this.fdCatelogList = fdCatelogList;
	}

	private ExtendDataFormInfo extendDataFormInfo = new ExtendDataFormInfo();

	@Override
	public ExtendDataFormInfo getExtendDataFormInfo() {
		return extendDataFormInfo;
	}

	/**
	 * Clears the fields declared here before calling the parent, so a form reused for another
	 * request keeps none of the previous values.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		docCategoryId = null;
		docCategoryName = null;
		idList = null;
		fdCatelogList = new AutoArrayList(KmsKmtopicCatelogForm.class);
		extendDataFormInfo = new ExtendDataFormInfo();
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return KmsKmtopicMain.class;
	}

	/**
	 * Static and built lazily, so one map is shared by every form instance.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// Starts from the parent's mappings and adds two converters: one turns the category id
			// into the docCategory model, and the other turns the catalogue form list into the
			// model list.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			toModelPropertyMap.put("docCategoryId", new FormConvertor_IDToModel(
					"docCategory", KmsKmtopicCategory.class));
			toModelPropertyMap.put("fdCatelogList",
					new FormConvertor_FormListToModelList("fdCatelogList",
							"kmsKmtopicMain"));
		}
		return toModelPropertyMap;
	}
}

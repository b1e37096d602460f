/*
 * Holds the request data for a KmsKmapsTemplate and converts it to the model through a shared,
 * lazily built property map. That map adds one converter, turning docCategoryId into the
 * docCategory property as a KmsKmapsTemplCategory. reset clears the name, content, description,
 * creator, alteror and category fields before the parent reset. The attachment map of
 * AttachmentDetailsForm entries is kept across resets.
 */
package com.selnotix.kmss.kms.kmaps.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.kms.kmaps.model.KmsKmapsTemplCategory;
import com.selnotix.kmss.kms.kmaps.model.KmsKmapsTemplate;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.forms.IAttachmentForm;
import com.selnotix.kmss.sys.doc.forms.SysDocBaseInfoForm;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.util.StringUtil;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

public class KmsKmapsTemplateForm extends SysDocBaseInfoForm implements
		IAttachmentForm  {
	protected String fdName; // 名称
	protected String docContent;  //内容
	protected String fdDescription;// 描述
	protected String docCreatorId = null;
	protected String docCreatorName=null;
	protected String docAlterorId = null;
	protected String docAlterDate = null;

	/**
	 * Same rule as the main form: a null or empty docAlterTime gives null, otherwise its first ten
	 * characters. A non-empty value shorter than ten characters throws
	 * StringIndexOutOfBoundsException.
	 */
	public String getDocAlterDate() {
		if (StringUtil.isNull(docAlterTime)) {
			return null;
		}
		return docAlterTime.substring(0, 10);
	}

	private String docAlterorName = null;

	public String getDocAlterorName() {
		return docAlterorName;
	}

	public void setDocAlterorName(String docAlterorName) {
		this.docAlterorName = docAlterorName;
	}

	private String docCategoryId = null;
	private String docCategoryName = null;

	public String getDocCategoryName() {
		return docCategoryName;
	}

	public void setDocCategoryName(String docCategoryName) {
		this.docCategoryName = docCategoryName;
	}

	public String getDocCategoryId() {
		return docCategoryId;
	}

	public void setDocCategoryId(String docCategoryId) {
		this.docCategoryId = docCategoryId;
	}

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getDocContent() {
		return docContent;
	}

	public void setDocContent(String docContent) {
		this.docContent = docContent;
	}

	public String getFdDescription() {
		return fdDescription;
	}

	public void setFdDescription(String fdDescription) {
		this.fdDescription = fdDescription;
	}

	public String getDocCreatorId() {
		return docCreatorId;
	}

	public void setDocCreatorId(String docCreatorId) {
		this.docCreatorId = docCreatorId;
	}

	public String getDocCreatorName() {
		return docCreatorName;
	}

	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}

	public String getDocAlterorId() {
		return docAlterorId;
	}

	public void setDocAlterorId(String docAlterorId) {
		this.docAlterorId = docAlterorId;
	}

	/**
	 * Unlike the main form's reset, this one also clears docCreatorName and docAlterorName, and it
	 * replaces no sub-form objects.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// 名称
		this.fdName = null;
		// 内容
		this.docContent = null;
		//描述
		this.fdDescription = null;
		// 文档创建时间
		this.docCreateTime = null;
		// 文档最后修改时间
		this.docAlterTime = null;
		// 文档创建者
		this.docCreatorId = null;
		//文档创建者姓名
		this.docCreatorName = null;
		// 文档最后修改人
		this.docAlterorId = null;
		//文档最后修改人姓名
		this.docAlterorName = null;
		
		// 相关分类
		this.docCategoryId=null;
		this.docCategoryName=null;

		// The parent reset runs after these assignments, so any field the parent also resets ends
		// with the parent's value.
		super.reset(mapping, request);
	}

	/**
	 * 返回表单对应的model.class
	 */
	public Class getModelClass() {
		return KmsKmapsTemplate.class;
	}

	/**
	 * Static and volatile: one map is shared by every instance and is published whole once
	 * assigned.
	 */
	private static volatile com.selnotix.kmss.common.convertor.FormToModelPropertyMap toModelPropertyMap;

	@Override
	public com.selnotix.kmss.common.convertor.FormToModelPropertyMap getToModelPropertyMap() {
		// Two threads that find the field null may each build an equal map, and the last
		// assignment wins. Creator and alteror ids get no converter here, unlike creator and
		// author in the main form.
		if (toModelPropertyMap == null) {
			com.selnotix.kmss.common.convertor.FormToModelPropertyMap map = new com.selnotix.kmss.common.convertor.FormToModelPropertyMap();
			map.putAll(super.getToModelPropertyMap());
			map.addNoConvertProperty("docCreateTime");

			// 类别ID
			map.put("docCategoryId",
					new FormConvertor_IDToModel("docCategory",
							KmsKmapsTemplCategory.class));
			toModelPropertyMap = map;
		}
		return toModelPropertyMap;
	}

	/**
	 * reset never touches this map, so attachment entries survive it.
	 */
	private AutoHashMap autoHashMap = new AutoHashMap(
			AttachmentDetailsForm.class);

	public AutoHashMap getAttachmentForms() {
		return autoHashMap;
	}

}

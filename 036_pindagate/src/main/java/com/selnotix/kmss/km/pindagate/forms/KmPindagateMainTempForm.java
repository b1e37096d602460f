/*
 * Form of a survey template: it carries the subject, creation time, creator, category and a list
 * of question sub-forms, on top of the fields of ExtendAuthTmpForm. reset() clears these fields
 * and then the parent's, before a request is bound. getToModelPropertyMap() adds to the parent's
 * map the conversions that turn the ids into the creator and category objects, parse the creation
 * time as a datetime, and turn the question sub-forms into the model's items.
 */
package com.selnotix.kmss.km.pindagate.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_Common;
import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.km.pindagate.model.KmPindagateMainTemp;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.right.interfaces.ExtendAuthTmpForm;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 调查模板 Form
 */
public class KmPindagateMainTempForm extends ExtendAuthTmpForm {

	private String docSubject;

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	private String docCreateTime;

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	private String docCreatorId;

	public String getDocCreatorId() {
		return docCreatorId;
	}

	public void setDocCreatorId(String docCreatorId) {
		this.docCreatorId = docCreatorId;
	}

	private String docCreatorName;

	public String getDocCreatorName() {
		return docCreatorName;
	}

	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}

	private String fdCategoryId;

	public String getFdCategoryId() {
		return fdCategoryId;
	}

	public void setFdCategoryId(String fdCategoryId) {
		this.fdCategoryId = fdCategoryId;
	}

	private String fdCategoryName;

	public String getFdCategoryName() {
		return fdCategoryName;
	}

	public void setFdCategoryName(String fdCategoryName) {
		this.fdCategoryName = fdCategoryName;
	}

	/**
	 * 问题
	 */
	private AutoArrayList fdItems = new AutoArrayList(KmPindagateQuestionForm.class);

	public AutoArrayList getFdItems() {
		return fdItems;
	}

	public void setFdItems(AutoArrayList fdItems) {
		this.fdItems = fdItems;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		docSubject = null;
		docCreateTime = null;
		docCreatorId = null;
		docCreatorName = null;
		fdCategoryId = null;
		fdCategoryName = null;
		// A new AutoArrayList of KmPindagateQuestionForm replaces the old list, so no questions
		// carry over from an earlier binding.
		fdItems = new AutoArrayList(KmPindagateQuestionForm.class);
		// The parent's fields are reset after this form's own fields.
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return KmPindagateMainTemp.class;
	}

	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// The map is static: it is built on the first call and then shared by every instance of
		// this form. The parent's entries go in first, so the puts below win for any key they
		// share.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			toModelPropertyMap.put("docCreatorId",
					new FormConvertor_IDToModel("docCreator", SysOrgPerson.class));
			// The form's fdCategoryId is stored on the model's docCategory property, not under a
			// matching name.
			toModelPropertyMap.put("fdCategoryId",
					new FormConvertor_IDToModel("docCategory", SysCategoryMain.class));
			// The creation time is parsed from its string as a datetime value.
			toModelPropertyMap.put("docCreateTime",
					new FormConvertor_Common("docCreateTime").setDateTimeType("datetime"));
			// The question sub-forms become the model's fdItems list, with kmPindagateMainTemp
			// passed as the second argument.
			toModelPropertyMap.put("fdItems",
					new FormConvertor_FormListToModelList("fdItems", "kmPindagateMainTemp"));
		}
		return toModelPropertyMap;
	}
}

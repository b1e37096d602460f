/*
 * Form of a survey response: it carries the status, creator, the questionnaire it answers, the
 * answer sub-forms and the auth area. reset() clears all of them before handing on to the parent's
 * reset. getToModelPropertyMap() builds the parent's map once, then adds conversions that turn the
 * creator, questionnaire and auth-area ids into model objects and the answer sub-forms into the
 * model's items. The name fields are not put into the map here.
 */
package com.selnotix.kmss.km.pindagate.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.km.pindagate.model.KmPindagateMain;
import com.selnotix.kmss.km.pindagate.model.KmPindagateResponse;
import com.selnotix.kmss.sys.authorization.model.SysAuthArea;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 调查答卷 Form
 */
public class KmPindagateResponseForm extends ExtendForm {

	/**
	 * 答卷状态（30：已提交），与答卷模型的docStatus同名
	 */
	private String docStatus;

	public String getDocStatus() {
		return docStatus;
	}

	public void setDocStatus(String docStatus) {
		this.docStatus = docStatus;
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

	/**
	 * 问卷（调查）ID
	 */
	private String fdQuetionairId;

	public String getFdQuetionairId() {
		return fdQuetionairId;
	}

	public void setFdQuetionairId(String fdQuetionairId) {
		this.fdQuetionairId = fdQuetionairId;
	}

	private String fdQuetionairName;

	public String getFdQuetionairName() {
		return fdQuetionairName;
	}

	public void setFdQuetionairName(String fdQuetionairName) {
		this.fdQuetionairName = fdQuetionairName;
	}

	/**
	 * 答案
	 */
	private AutoArrayList fdItems = new AutoArrayList(KmPindagateQuestionResForm.class);

	public AutoArrayList getFdItems() {
		return fdItems;
	}

	public void setFdItems(AutoArrayList fdItems) {
		this.fdItems = fdItems;
	}

	private String authAreaId;

	public String getAuthAreaId() {
		return authAreaId;
	}

	public void setAuthAreaId(String authAreaId) {
		this.authAreaId = authAreaId;
	}

	private String authAreaName;

	public String getAuthAreaName() {
		return authAreaName;
	}

	public void setAuthAreaName(String authAreaName) {
		this.authAreaName = authAreaName;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Every field, the answer list included, is cleared before the parent's reset, so no
		// answers carry over from one binding to the next.
		docStatus = null;
		docCreatorId = null;
		docCreatorName = null;
		fdQuetionairId = null;
		fdQuetionairName = null;
		// A fresh list of KmPindagateQuestionResForm elements replaces the old one instead of
		// being emptied.
		fdItems = new AutoArrayList(KmPindagateQuestionResForm.class);
		authAreaId = null;
		authAreaName = null;
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return KmPindagateResponse.class;
	}

	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Built on the first call and shared by every instance through the static field; the puts
		// come after the parent's entries and replace any with the same key.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// The creator is resolved as a SysOrgElement, where the template form resolves it as a
			// SysOrgPerson.
			toModelPropertyMap.put("docCreatorId",
					new FormConvertor_IDToModel("docCreator", SysOrgElement.class));
			// The form's fdQuetionairId becomes the fdQuetionair property, which holds a
			// KmPindagateMain.
			toModelPropertyMap.put("fdQuetionairId",
					new FormConvertor_IDToModel("fdQuetionair", KmPindagateMain.class));
			// The answer sub-forms become the model's fdItems list, with fdQuetionairRes given as
			// the second argument.
			toModelPropertyMap.put("fdItems",
					new FormConvertor_FormListToModelList("fdItems", "fdQuetionairRes"));
			// The auth area is stored on the model's authArea property as a SysAuthArea.
			toModelPropertyMap.put("authAreaId",
					new FormConvertor_IDToModel("authArea", SysAuthArea.class));
		}
		return toModelPropertyMap;
	}
}

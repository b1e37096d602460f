/*
 * Abstract base of the view forms, holding plain fields plus four lists of child row forms, each
 * list created with the row form class of its elements. reset puts a fresh empty list in place of
 * each, so rows from an earlier request do not survive. getToModelPropertyMap says how the lists
 * and the model id become model properties. Only listOpers_Form and listIncPara_Form get a list
 * entry there; listOpers_pc and listOpers_mobile have none.
 */
package com.selnotix.kmss.sys.modeling.base.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * Common part of the document view forms: name, form model, the operation buttons (for PC and mobile as edited, and as saved in listOpers_Form) and the parameters the view takes in.
 */
public abstract class ModelingAppViewBaseForm extends ExtendForm {

	private static final long serialVersionUID = 1L;

	private String fdName;

	private String fdModelId;

	private String fdModelName;

	/**
	 * Boolean rather than boolean, so null after reset means not set.
	 */
	private Boolean fdIsNew;

	private String docCreatorName;

	private String docCreateTime;

	private String docAlterorName;

	private String docAlterTime;

	/**
	 * The saved operation rows; conversion turns them into the model's listOpers.
	 */
	private AutoArrayList listOpers_Form = new AutoArrayList(ModelingAppViewopersForm.class);

	/**
	 * This list and listOpers_mobile have no entry in the conversion map below.
	 */
	private AutoArrayList listOpers_pc = new AutoArrayList(ModelingAppViewopersForm.class);

	private AutoArrayList listOpers_mobile = new AutoArrayList(ModelingAppViewopersForm.class);

	/**
	 * Rows are ModelingAppViewincparaForm; conversion turns them into the model's listIncPara.
	 */
	private AutoArrayList listIncPara_Form = new AutoArrayList(ModelingAppViewincparaForm.class);

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	public Boolean getFdIsNew() {
		return fdIsNew;
	}

	public void setFdIsNew(Boolean fdIsNew) {
		this.fdIsNew = fdIsNew;
	}

	public String getDocCreatorName() {
		return docCreatorName;
	}

	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public String getDocAlterorName() {
		return docAlterorName;
	}

	public void setDocAlterorName(String docAlterorName) {
		this.docAlterorName = docAlterorName;
	}

	public String getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(String docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	public AutoArrayList getListOpers_Form() {
		return listOpers_Form;
	}

	public void setListOpers_Form(AutoArrayList listOpers_Form) {
		this.listOpers_Form = listOpers_Form;
	}

	public AutoArrayList getListOpers_pc() {
		return listOpers_pc;
	}

	public void setListOpers_pc(AutoArrayList listOpers_pc) {
		this.listOpers_pc = listOpers_pc;
	}

	public AutoArrayList getListOpers_mobile() {
		return listOpers_mobile;
	}

	public void setListOpers_mobile(AutoArrayList listOpers_mobile) {
		this.listOpers_mobile = listOpers_mobile;
	}

	public AutoArrayList getListIncPara_Form() {
		return listIncPara_Form;
	}

	public void setListIncPara_Form(AutoArrayList listIncPara_Form) {
		this.listIncPara_Form = listIncPara_Form;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdName = null;
		fdModelId = null;
		fdModelName = null;
		fdIsNew = null;
		docCreatorName = null;
		docCreateTime = null;
		docAlterorName = null;
		docAlterTime = null;
		// New lists with the same element classes as the field initialisers.
		listOpers_Form = new AutoArrayList(ModelingAppViewopersForm.class);
		listOpers_pc = new AutoArrayList(ModelingAppViewopersForm.class);
		listOpers_mobile = new AutoArrayList(ModelingAppViewopersForm.class);
		listIncPara_Form = new AutoArrayList(ModelingAppViewincparaForm.class);
		// Runs last so the inherited fields are reset after this class's own.
		super.reset(mapping, request);
	}

	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Built on first call and kept in a static field that every subclass instance shares.
		if (toModelPropertyMap == null) {
			FormToModelPropertyMap map = new FormToModelPropertyMap();
			map.putAll(super.getToModelPropertyMap());
			// Create and alter time are marked not to convert, so the text shown on the form is
			// not written back to the model.
			map.addNoConvertProperty("docCreateTime");
			map.addNoConvertProperty("docAlterTime");
			// Row forms become models in listOpers; docMain is handed to the convertor with them,
			// matching the docMainId each row form carries.
			map.put("listOpers_Form", new FormConvertor_FormListToModelList("listOpers", "docMain"));
			map.put("listIncPara_Form", new FormConvertor_FormListToModelList("listIncPara", "docMain"));
			// The id string is resolved to the ModelingAppModel of that id and set on fdModel;
			// fdModelName has no entry of its own here.
			map.put("fdModelId", new FormConvertor_IDToModel("fdModel", ModelingAppModel.class));
			toModelPropertyMap = map;
		}
		return toModelPropertyMap;
	}
}

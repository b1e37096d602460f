/*
 * Carries the fields shared by document views of a form model, and the form mapping they all use.
 * The two child lists, operations and incoming parameters, start empty and are converted element
 * by element to their own form lists. The model, creator and alteror references are flattened to
 * ids and names. Being abstract, it is only instantiated through subclasses.
 */
package com.selnotix.kmss.sys.modeling.base.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseCreateInfoModel;
import com.selnotix.kmss.sys.hibernate.spi.InterceptFieldEnabled;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Common part of the document views of a modeling form model: name, the form model, the operation buttons (listOpers) and the parameters the view takes in (listIncPara).
 */
public abstract class ModelingAppViewBase extends BaseCreateInfoModel implements InterceptFieldEnabled {

	private static final long serialVersionUID = 1L;

	private String fdName;

	/**
	 * Form model the view belongs to; only its fdId and fdName reach the form.
	 */
	private ModelingAppModel fdModel;

	private Boolean fdIsNew;

	private SysOrgPerson docAlteror;

	private Date docAlterTime;

	/**
	 * Starts as an empty list so callers can add to it at once, though setListOpers can still
	 * replace it with null.
	 */
	private List<ModelingAppViewopers> listOpers = new ArrayList<ModelingAppViewopers>();

	/**
	 * Its ModelingAppViewincpara rows point back to this view through their docMain.
	 */
	private List<ModelingAppViewincpara> listIncPara = new ArrayList<ModelingAppViewincpara>();

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public ModelingAppModel getFdModel() {
		return fdModel;
	}

	public void setFdModel(ModelingAppModel fdModel) {
		this.fdModel = fdModel;
	}

	public Boolean getFdIsNew() {
		return fdIsNew;
	}

	public void setFdIsNew(Boolean fdIsNew) {
		this.fdIsNew = fdIsNew;
	}

	public SysOrgPerson getDocAlteror() {
		return docAlteror;
	}

	public void setDocAlteror(SysOrgPerson docAlteror) {
		this.docAlteror = docAlteror;
	}

	public Date getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(Date docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	public List<ModelingAppViewopers> getListOpers() {
		return listOpers;
	}

	public void setListOpers(List<ModelingAppViewopers> listOpers) {
		this.listOpers = listOpers;
	}

	public List<ModelingAppViewincpara> getListIncPara() {
		return listIncPara;
	}

	public void setListIncPara(List<ModelingAppViewincpara> listIncPara) {
		this.listIncPara = listIncPara;
	}

	/**
	 * Declared on this abstract class, so every subclass that does not override
	 * getToFormPropertyMap shares this one cached map.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			ModelToFormPropertyMap map = new ModelToFormPropertyMap();
			map.putAll(super.getToFormPropertyMap());
			// Each operation model is converted to its form and the results are stored under
			// listOpers_Form; listIncPara on the next line works the same way with
			// listIncPara_Form.
			map.put("listOpers", new ModelConvertor_ModelListToFormList("listOpers_Form"));
			map.put("listIncPara", new ModelConvertor_ModelListToFormList("listIncPara_Form"));
			map.put("fdModel.fdId", "fdModelId");
			map.put("fdModel.fdName", "fdModelName");
			map.put("docCreator.fdName", "docCreatorName");
			map.put("docAlteror.fdName", "docAlterorName");
			map.put("docCreateTime", new ModelConvertor_Common("docCreateTime").setDateTimeType("datetime"));
			// Both the creation time and the alteration time are rendered with date and time.
			map.put("docAlterTime", new ModelConvertor_Common("docAlterTime").setDateTimeType("datetime"));
			toFormPropertyMap = map;
		}
		return toFormPropertyMap;
	}
}

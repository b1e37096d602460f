/*
 * Stores a subject, the menu content, a version string, an integer order and the owning
 * ModelingApplication, with reader rights from BaseAuthModel. getFormClass pairs it with
 * ModelingAppNavForm, and a static map built on first use flattens the application and creator to
 * ids and names for that form.
 */
package com.selnotix.kmss.sys.modeling.base.profile.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.sys.modeling.base.model.ModelingApplication;
import com.selnotix.kmss.sys.modeling.base.profile.forms.ModelingAppNavForm;
import com.selnotix.kmss.sys.right.interfaces.BaseAuthModel;

/**
 * Navigation menu of a modeling application; fdNavContent holds the menu as JSON. The readers of BaseAuthModel decide who sees it.
 */
public class ModelingAppNav extends BaseAuthModel {

	/**
	 * Fixed serialization id; Java loads a serialized copy only into a class with the same id.
	 */
	private static final long serialVersionUID = 1L;

	private String docSubject;

	private String fdNavContent;

	/**
	 * Kept as a string; nothing here compares versions or changes it when the content changes.
	 */
	private String fdNavVersion;

	/**
	 * An Integer, so it may be null; the form side holds it as text.
	 */
	private Integer fdOrder;

	private ModelingApplication fdApplication;

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	public String getFdNavContent() {
		return fdNavContent;
	}

	public void setFdNavContent(String fdNavContent) {
		this.fdNavContent = fdNavContent;
	}

	public String getFdNavVersion() {
		return fdNavVersion;
	}

	public void setFdNavVersion(String fdNavVersion) {
		this.fdNavVersion = fdNavVersion;
	}

	public Integer getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(Integer fdOrder) {
		this.fdOrder = fdOrder;
	}

	public ModelingApplication getFdApplication() {
		return fdApplication;
	}

	public void setFdApplication(ModelingApplication fdApplication) {
		this.fdApplication = fdApplication;
	}

	@Override
	public Class getFormClass() {
		// The form ModelingAppNavForm, whose own map turns the ids back into this model's
		// references.
		return ModelingAppNavForm.class;
	}

	/**
	 * Shared by every instance and built only once.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			ModelToFormPropertyMap map = new ModelToFormPropertyMap();
			// Base entries first, so the entries below override any base entry for the same key.
			map.putAll(super.getToFormPropertyMap());
			// The application reaches the form only as its id and name; the form maps the id back
			// to fdApplication when saved.
			map.put("fdApplication.fdId", "fdApplicationId");
			map.put("fdApplication.fdName", "fdApplicationName");
			map.put("docCreator.fdId", "docCreatorId");
			map.put("docCreator.fdName", "docCreatorName");
			// The creation time reaches the form in datetime format.
			map.put("docCreateTime", new ModelConvertor_Common("docCreateTime").setDateTimeType("datetime"));
			toFormPropertyMap = map;
		}
		return toFormPropertyMap;
	}
}

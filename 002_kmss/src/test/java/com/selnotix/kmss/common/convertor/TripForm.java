/*
 * String-valued form of TripModel for the conversion tests. Its to-model map adds two convertors
 * to the inherited map: one turns the owner id into a model and one turns the tag ids into a model
 * list. It also keeps the two name fields out of the conversion into the model.
 */
package com.selnotix.kmss.common.convertor;

import com.selnotix.kmss.common.forms.ExtendForm;

/**
 * The form of TripModel in the conversion tests.
 */
public class TripForm extends ExtendForm {
	private String fdName;
	private String fdCount;
	private String fdOwnerId;
	private String fdOwnerName;
	private String fdTagIds;
	private String fdTagNames;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdCount() {
		return fdCount;
	}

	public void setFdCount(String fdCount) {
		this.fdCount = fdCount;
	}

	public String getFdOwnerId() {
		return fdOwnerId;
	}

	public void setFdOwnerId(String fdOwnerId) {
		this.fdOwnerId = fdOwnerId;
	}

	public String getFdOwnerName() {
		return fdOwnerName;
	}

	public void setFdOwnerName(String fdOwnerName) {
		this.fdOwnerName = fdOwnerName;
	}

	public String getFdTagIds() {
		return fdTagIds;
	}

	public void setFdTagIds(String fdTagIds) {
		this.fdTagIds = fdTagIds;
	}

	public String getFdTagNames() {
		return fdTagNames;
	}

	public void setFdTagNames(String fdTagNames) {
		this.fdTagNames = fdTagNames;
	}

	/**
	 * Tells the service which model to create when convertFormToModel is given none, as in the
	 * first round-trip test.
	 */
	@Override
	public Class getModelClass() {
		return TripModel.class;
	}

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Inherited entries are copied first. fdTagIds holds ids separated by semicolons, such as
		// t2;t1, and each id becomes the model the dao finds. The name fields are filled only from
		// the model side.
		return new FormToModelPropertyMap().putAll(super.getToModelPropertyMap())
				.put("fdOwnerId", new FormConvertor_IDToModel("fdOwner", TripModel.class))
				.put("fdTagIds", new FormConvertor_IDsToModelList("fdTags", TripModel.class))
				.addNoConvertProperty("fdOwnerName").addNoConvertProperty("fdTagNames");
	}
}

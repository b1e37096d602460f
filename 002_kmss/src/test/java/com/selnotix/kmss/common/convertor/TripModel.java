/*
 * Model side of the conversion tests; its to-form map writes the owner's id and name into flat
 * form fields and joins the tags into two strings.
 */
package com.selnotix.kmss.common.convertor;

import com.selnotix.kmss.common.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A model of the conversion tests: a name, a count, an owner and tags of its own kind.
 */
public class TripModel extends BaseModel {
	private String fdName;
	private Integer fdCount;
	private TripModel fdOwner;
	/**
	 * Starts empty, so tests can add to it and read its size.
	 */
	private List<TripModel> fdTags = new ArrayList<TripModel>();

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public Integer getFdCount() {
		return fdCount;
	}

	public void setFdCount(Integer fdCount) {
		this.fdCount = fdCount;
	}

	public TripModel getFdOwner() {
		return fdOwner;
	}

	public void setFdOwner(TripModel fdOwner) {
		this.fdOwner = fdOwner;
	}

	public List<TripModel> getFdTags() {
		return fdTags;
	}

	public void setFdTags(List<TripModel> fdTags) {
		this.fdTags = fdTags;
	}

	@Override
	public Class getFormClass() {
		return TripForm.class;
	}

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Each target in fdTagIds:fdTagNames takes the matching property in fdId:fdName, joined by
		// semicolons in list order: tags t2 and t1 give t2;t1 and Blue;Red.
		return super.getToFormPropertyMap().put("fdOwner.fdId", "fdOwnerId")
				.put("fdOwner.fdName", "fdOwnerName").put("fdTags",
						new ModelConvertor_ModelListToString(
								"fdTagIds:fdTagNames", "fdId:fdName"));
	}
}

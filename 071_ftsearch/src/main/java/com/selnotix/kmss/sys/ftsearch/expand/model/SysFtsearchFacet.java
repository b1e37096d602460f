/*
 * Describes one facet: the schema and field it applies to, a type string, and a range bounded by
 * fdRangfrom and fdRangto. All five values are strings, so range bounds are stored as text and
 * nothing in this class parses or compares them.
 */
package com.selnotix.kmss.sys.ftsearch.expand.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.ftsearch.expand.forms.SysFtsearchFacetForm;

@SuppressWarnings("serial")
public class SysFtsearchFacet extends BaseModel {
	protected String fdSchema;

	protected String fdField;

	protected String fdType;

	protected String fdRangfrom;

	protected String fdRangto;

	public String getFdSchema() {
		return fdSchema;
	}

	public void setFdSchema(String fdSchema) {
		this.fdSchema = fdSchema;
	}

	public String getFdField() {
		return fdField;
	}

	public void setFdField(String fdField) {
		this.fdField = fdField;
	}

	public String getFdType() {
		return fdType;
	}

	public void setFdType(String fdType) {
		this.fdType = fdType;
	}

	public String getFdRangfrom() {
		return fdRangfrom;
	}

	public void setFdRangfrom(String fdRangfrom) {
		this.fdRangfrom = fdRangfrom;
	}

	public String getFdRangto() {
		return fdRangto;
	}

	public void setFdRangto(String fdRangto) {
		this.fdRangto = fdRangto;
	}

	public Class getFormClass() {
		return SysFtsearchFacetForm.class;
	}

	/**
	 * Static and lazily filled: the first getToFormPropertyMap call copies in the parent entries,
	 * and later calls on any instance return that same map unchanged.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
		}
		return toFormPropertyMap;
	}
}

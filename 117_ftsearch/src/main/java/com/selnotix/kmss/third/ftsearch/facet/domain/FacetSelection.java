/*
 * Describes what is chosen in one facet for a query: the schema field, its facet spec, the
 * selected values, the excluded values and extra properties. The value lists and the properties
 * start as null, so the matching setter must run before any add or put call.
 */
package com.selnotix.kmss.third.ftsearch.facet.domain;

import com.selnotix.kmss.third.ftsearch.core.AbstractDTO;
import com.selnotix.kmss.third.ftsearch.facet.schema.FacetField;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class FacetSelection extends AbstractDTO{
	private String facetName;   // 查询时候的facet
	private FacetSpec faceSpect;
	private FacetField field;   // 查询时候的facet字段实例
	protected List<String> selectedValues;
	protected List<String> notValues;
	private Properties _selectionProperties;
	
	
	/**
	 * The field must be non-null. The facet name is copied from it and is not updated by a later
	 * setField.
	 */
	public FacetSelection(FacetField field){
		this.facetName = field.getName();
		this.field = field;
	}
	
	/**
	 * Read from the field, so it changes when setField swaps the field.
	 */
	public FacetType getFacetType() {
		return field.getType();
	}

	public String getFacetName() {
		return facetName;
	}

	public void setFacetName(String facetName) {
		this.facetName = facetName;
	}

	public FacetField getField() {
		return field;
	}

	public void setField(FacetField field) {
		this.field = field;
	}

	public Properties get_selectionProperties() {
		return _selectionProperties;
	}

	public void set_selectionProperties(Properties properties) {
		_selectionProperties = properties;
	}
	

	public void setValues(List<String> values){
		selectedValues = values;
	}
	
	public void setNotValues(ArrayList<String> notValues) {
		this.notValues = notValues;
	}

	public void setSelectionProperty(String key, String val){
		this._selectionProperties.setProperty(key, val);
	}
	
	public void setSelectionProperties(Map<String,String> props){
		this._selectionProperties.putAll(props);
	}
	
	/**
	 * Copies the list into a new array, or returns null if setValues was never called; for
	 * example, a list [a, b] gives a two-element array.
	 */
	public String[] getValues(){
		return this.selectedValues == null ? null : selectedValues.toArray(new String[selectedValues.size()]);
	}
	
	public String[] getNotValues() {
		return this.notValues == null ? null : this.notValues.toArray(new String[notValues.size()]);
	}

	public void addValue(String val){
		selectedValues.add(val);
	}
	
	public void addNotValue(String val){
		notValues.add(val);
	}
	
	/**
	 * Clears the existing list and refills it, so notValues must already be non-null.
	 */
	public void setNotValues(String[] notVals){
		notValues.clear();
		for(int i=0; i<notVals.length; i++)
			notValues.add(notVals[i]);
	}
	
	public Properties getSelectionProperties(){
		return _selectionProperties;
	}

	public FacetSpec getFaceSpect() {
		return faceSpect;
	}

	public void setFaceSpect(FacetSpec faceSpect) {
		this.faceSpect = faceSpect;
	}

	/**
	 * @return the selectedValues
	 */
	public List<String> getSelectedValues() {
		return selectedValues;
	}
	
	
}

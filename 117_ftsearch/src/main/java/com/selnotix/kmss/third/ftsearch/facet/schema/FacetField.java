package com.selnotix.kmss.third.ftsearch.facet.schema;

import com.selnotix.kmss.third.ftsearch.commons.graph.VNode;
import com.selnotix.kmss.third.ftsearch.facet.domain.FacetSortSpec;
import com.selnotix.kmss.third.ftsearch.facet.domain.FacetType;
import com.selnotix.kmss.third.ftsearch.facet.domain.SelectionOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 域Schema定义
 * 
 */
public class FacetField extends VNode {

	//主键ID
	private Long fieldId;
	//索引名称
	private String schemaName;
	
	/**
	 * FacetSchema uses this as the key in its name map. If two fields share a name, only the last
	 * one stays findable by name.
	 */
	private String name;
	
	private FacetSortSpec sort;
	
	private SelectionOptions selectionOps;
	
	/**
	 * Defaults to 10 until set. setMaxSize(null) replaces the default, and getMaxSize then returns
	 * null.
	 */
	private Integer maxSize = 10;
	
	private FacetType type;

	private String dname;
	
	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	public FacetField() {
		
	}
	
	public FacetField(String name) {
		super(name);
	}
	
	/**
	 * @return the sort
	 */
	public FacetSortSpec getSort() {
		return sort;
	}

	/**
	 * @param sort the sort to set
	 */
	public void setSort(FacetSortSpec sort) {
		this.sort = sort;
	}

	/**
	 * @return the selectionOps
	 */
	public SelectionOptions getSelectionOps() {
		return selectionOps;
	}

	/**
	 * @param selectionOps the selectionOps to set
	 */
	public void setSelectionOps(SelectionOptions selectionOps) {
		this.selectionOps = selectionOps;
	}

	/**
	 * @return the maxSize
	 */
	public Integer getMaxSize() {
		return maxSize;
	}

	/**
	 * @param maxSize the maxSize to set
	 */
	public void setMaxSize(Integer maxSize) {
		this.maxSize = maxSize;
	}

	/**
	 * @return the type
	 */
	public FacetType getType() {
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(FacetType type) {
		this.type = type;
	}
	
	/**
	 * Starts as an empty list, so items can be added without a null check. setValues stores the
	 * given list itself rather than a copy.
	 */
	private List<RangeItem> values = new ArrayList<RangeItem>() ;

	/**
	 * @return the values
	 */
	public List<RangeItem> getValues() {
		return values;
	}

	/**
	 * @param values the values to set
	 */
	public void setValues(List<RangeItem> values) {
		this.values = values;
	}

	public String getDname() {
		return dname;
	}

	public void setDname(String dname) {
		this.dname = dname;
	}

	public Long getFieldId() {
		return fieldId;
	}

	public void setFieldId(Long fieldId) {
		this.fieldId = fieldId;
	}

	public String getSchemaName() {
		return schemaName;
	}

	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}

	
}

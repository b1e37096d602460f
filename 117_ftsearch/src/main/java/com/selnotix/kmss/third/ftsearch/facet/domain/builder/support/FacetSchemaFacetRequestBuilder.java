/*
 * Builds a facet request from a schema and one value of its main facet. Before the inherited build
 * runs, it adds a selection for the main facet fixed to that value, then one unselected selection
 * for each field the schema links to that value. Finally it stores the value on the request.
 */
package com.selnotix.kmss.third.ftsearch.facet.domain.builder.support;

import com.selnotix.kmss.third.ftsearch.facet.domain.FacetRequest;
import com.selnotix.kmss.third.ftsearch.facet.domain.FacetSelection;
import com.selnotix.kmss.third.ftsearch.facet.domain.FacetSpec;
import com.selnotix.kmss.third.ftsearch.facet.domain.builder.FacetRequestBuilder;
import com.selnotix.kmss.third.ftsearch.facet.domain.dateitem.DateItemStrategy;
import com.selnotix.kmss.third.ftsearch.facet.schema.FacetField;
import com.selnotix.kmss.third.ftsearch.facet.schema.FacetSchema;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.util.Iterator;
import java.util.List;

public class FacetSchemaFacetRequestBuilder extends FacetRequestBuilder{

	private String mainFacetValue;  // 大分面值
	private DateItemStrategy dateItem;


	
	public FacetSchemaFacetRequestBuilder(){
	}
	
	public FacetSchemaFacetRequestBuilder(String schemaName, String mainFacetValue){
		this.setSchemaName(schemaName);
		this.mainFacetValue = mainFacetValue;
	}
	
	/**
	 * 根据分面模式和主分面值创建facetrequest 
	 * @param schema
	 * @param mainFacetValue
	 * @return
	 */
	public static FacetRequest fromFacetSchema(String schema, String mainFacetValue){
		FacetSchemaFacetRequestBuilder builder = new FacetSchemaFacetRequestBuilder(schema,mainFacetValue);
		return builder.toFacetRequest();
	}
	
	@Override
	public FacetRequest toFacetRequest() {
		// Must run before super.toFacetRequest, which reads the selection list. Each call appends
		// the selections again, so a second call on the same builder repeats them.
		facetSelectionsFromFacetSchema();
		FacetRequest fr = super.toFacetRequest();
		fr.setMainFacetValue(this.mainFacetValue);
		return fr;
	}

	private void facetSelectionsFromFacetSchema() {
		FacetSchema facetSch = getFacetSchema();
		List<FacetField> fields = facetSch.getFacetFieldsOfHead(this.mainFacetValue);
		
		FacetField head = facetSch.getFacetField(facetSch.getMainFacet());
		FacetSelection sel = facetSelectionFromFacetFiled(head);
		// Fixes the main facet to the single given value; for example, a main value of doc gives
		// the values array [doc].
		sel.setValues(Arrays.asList(new String[]{this.mainFacetValue}));
		addFacetSelection(sel);
			
		for (Iterator iterator = fields.iterator(); iterator.hasNext();) {
			FacetField field = (FacetField) iterator.next();
			// Uses the schema's own field looked up by name, not the listed instance, to build the
			// selection.
			sel = facetSelectionFromFacetFiled(facetSch.getFacetField(field.getName()));
			addFacetSelection(sel);
		}
	}


	/**
	 * The spec takes the field's sort and max size.
	 */
	private FacetSelection facetSelectionFromFacetFiled(FacetField field) {
		FacetSelection sel = new FacetSelection(field);
		FacetSpec spec = new FacetSpec(field.getSort(), field.getMaxSize());
		sel.setFaceSpect(spec);
		return sel;
	}

	public String getMainFacetValue() {
		return mainFacetValue;
	}

	public void setMainFacetValue(String mainFacetValue) {
		this.mainFacetValue = mainFacetValue;
	}

	public DateItemStrategy getDateItem() {
		return dateItem;
	}

	public void setDateItem(DateItemStrategy dateItem) {
		this.dateItem = dateItem;
	}
	
	
}

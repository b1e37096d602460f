/*
 * Builds a FacetRequest from a facet schema name and the selections added to it. Each build looks
 * the schema up through the schema DAO, copies its index schema's index and type into the request,
 * and then adds the selections in the order they were added. setFacetSchema, addFacetSelection and
 * addSearchExpBlock return the builder so calls can be chained. The DAO and the schema name must
 * be set before building.
 */
package com.selnotix.kmss.third.ftsearch.facet.domain.builder;

import com.selnotix.kmss.third.ftsearch.OneSearchRTException;
import de.odysseus.el.tree.Node;
import com.selnotix.kmss.third.ftsearch.facet.domain.FacetRequest;
import com.selnotix.kmss.third.ftsearch.facet.domain.FacetSelection;
import com.selnotix.kmss.third.ftsearch.facet.domain.FacetSpec;
import com.selnotix.kmss.third.ftsearch.facet.schema.FacetField;
import com.selnotix.kmss.third.ftsearch.facet.schema.FacetSchema;
import com.selnotix.kmss.third.ftsearch.facet.schema.dao.FacetSchemaDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FacetRequestBuilder {

	private String schemaName;
	private FacetSchemaDao facetSchDao;
	private List<FacetSelection> selList;
	private HashMap<String,FacetSelection> _selections = new HashMap<String,FacetSelection>();
	/**
	 * Expression roots by block name; a later block with the same name replaces the earlier one.
	 */
	private Map<String, Node> searchExpBlocks;
	
	public FacetRequestBuilder(){
		selList = new ArrayList<FacetSelection>();
		searchExpBlocks = new HashMap<String, Node>();
	}
	
	public FacetRequest toFacetRequest(){
		FacetRequest fr = new FacetRequest();
		fr.setSchema(this.schemaName);
		
		FacetSchema facetSch = getFacetSchema();
		String index = facetSch.getIndexSchema().getIndex();
		String type = facetSch.getIndexSchema().getType();
		fr.setIndex(index);
		fr.setType(type);
		
		for (Iterator iter = selList.iterator(); iter.hasNext();) {
			FacetSelection s = (FacetSelection) iter.next();
			fr.addSelection(s);
		}
		
		// Search expression blocks go only into this full request; toRootFacetRequest leaves them
		// out.
		fr.setSearchExpBlocks(this.searchExpBlocks);
		
		return fr;
	}
	
	// 只含主分面的请求
	public FacetRequest toRootFacetRequest(){
		FacetRequest fr = new FacetRequest();
		fr.setSchema(this.schemaName);
		
		FacetSchema facetSch = getFacetSchema();
		String index = facetSch.getIndexSchema().getIndex();
		String type = facetSch.getIndexSchema().getType();
		fr.setIndex(index);
		fr.setType(type);
		
		FacetField field = facetSch.getFacetField(facetSch.getMainFacet());
		FacetSelection sel = new FacetSelection(field);
		FacetSpec spec = new FacetSpec(field.getSort(), field.getMaxSize());
		sel.setFaceSpect(spec);
		
		fr.addSelection(sel);
		return fr;
	}
	
	
	public FacetRequestBuilder  setFacetSchema(String schema){
		this.schemaName = schema;
		return this;
	}
	
	public FacetRequestBuilder addFacetSelection(FacetSelection selection){
		selList.add(selection);
		this._selections.put(selection.getFacetName(), selection);
		return this;
	}
	
	/**
	 * 添加检索表达式块
	 * @param name
	 * @param root
	 * @return
	 */
	public FacetRequestBuilder addSearchExpBlock(String name, Node root) {
		this.searchExpBlocks.put(name, root);
		return this;
	}


	/**
	 * Throws OneSearchRTException with the schema name when the DAO finds no schema, so both build
	 * methods fail rather than return a request without index and type.
	 */
	protected FacetSchema getFacetSchema() {
		FacetSchema facetSch = getFacetSchDao().getFacetSchema(getSchemaName());
		if(facetSch == null) throw new OneSearchRTException("没有找到分面模式，[" + this.getSchemaName() + "]");
		return facetSch;
	}

	public String getSchemaName() {
		return schemaName;
	}

	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}

	public FacetSchemaDao getFacetSchDao() {
		return facetSchDao;
	}

	public void setFacetSchDao(FacetSchemaDao facetSchDao) {
		this.facetSchDao = facetSchDao;
	}
	
	
	

}

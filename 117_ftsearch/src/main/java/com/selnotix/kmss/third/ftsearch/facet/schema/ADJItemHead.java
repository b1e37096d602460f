/*
 * Holds the head of one edge list in the facet schema graph: the facet field used as head, the
 * adjacency item it belongs to, an identifier, and the string value that
 * FacetSchema.getFacetFieldsOfHead matches against, which FacetSchemaADJItem copies onto the head
 * field.
 */
package com.selnotix.kmss.third.ftsearch.facet.schema;

import com.selnotix.kmss.third.ftsearch.commons.graph.ADJItem;
import com.selnotix.kmss.third.ftsearch.core.AbstractDTO;

//图上边的头部信息
public class ADJItemHead extends AbstractDTO {
	
	private Long adjItemId;
	
	/**
	 * FacetSchemaADJItem.setHead writes this through a cast, so only FacetField heads are stored
	 * here.
	 */
	private FacetField head;
	
	private ADJItem adjItem;
	
	//headValue的实际值,或者range fcet的范围值
	private String value;
	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @param value the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}

	public FacetField getHead() {
		return head;
	}

	public void setHead(FacetField head) {
		this.head = head;
	}

	public Long getAdjItemId() {
		return adjItemId;
	}

	public void setAdjItemId(Long adjItemId) {
		this.adjItemId = adjItemId;
	}

	public ADJItem getAdjItem() {
		return adjItem;
	}

	public void setAdjItem(ADJItem adjItem) {
		this.adjItem = adjItem;
	}

}

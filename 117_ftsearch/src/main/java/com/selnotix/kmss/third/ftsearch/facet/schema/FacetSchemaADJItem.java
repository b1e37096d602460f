/*
 * An adjacency list entry that keeps its head inside an ADJItemHead holder, so getHead reads
 * through that holder. setAdjItemHead must be called before getHead or setHead, or adjItemHead is
 * null.
 */
package com.selnotix.kmss.third.ftsearch.facet.schema;

import com.selnotix.kmss.third.ftsearch.commons.graph.ADJItem;
import com.selnotix.kmss.third.ftsearch.commons.graph.VNode;

public class FacetSchemaADJItem extends ADJItem {
	
	private Long adjItemId;
	
	private ADJItemHead adjItemHead;

	/* (non-Javadoc)
	 * @see com.selnotix.kmss.third.ftsearch.commons.graph.ADJItem#getHead()
	 */
	@Override
	public VNode getHead() {
		return adjItemHead.getHead();
	}

	/* (non-Javadoc)
	 * @see com.selnotix.kmss.third.ftsearch.commons.graph.ADJItem#setHead(com.selnotix.kmss.third.ftsearch.commons.graph.VNode)
	 */
	@Override
	public void setHead(VNode head) {
		// The head is stored both in the superclass and in the holder, and it must be a
		// FacetField.
		super.setHead(head);
		adjItemHead.setHead((FacetField) head);
	}

	public ADJItemHead getAdjItemHead() {
		return adjItemHead;
	}

	public void setAdjItemHead(ADJItemHead adjItemHead) {
		this.adjItemHead = adjItemHead;
		// Copies the holder's value onto its head field, so the holder's head must already be set.
		adjItemHead.getHead().setValue(adjItemHead.getValue());
	}

	public Long getAdjItemId() {
		return adjItemId;
	}

	public void setAdjItemId(Long adjItemId) {
		this.adjItemId = adjItemId;
	}

}

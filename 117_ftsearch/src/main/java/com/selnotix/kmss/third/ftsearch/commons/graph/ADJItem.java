package com.selnotix.kmss.third.ftsearch.commons.graph;

import com.selnotix.kmss.third.ftsearch.core.AbstractDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * One adjacency-list entry: a head node and the nodes it links to.
 */
public class ADJItem extends AbstractDTO {

	private VNode head;

	/**
	 * Starts empty so addNodes can append directly; setting null here would break addNodes.
	 */
	private List<VNode> linkNodes = new ArrayList<VNode>();

	public ADJItem() {
	}

	/**
	 * @return the head
	 */
	public VNode getHead() {
		return head;
	}

	/**
	 * @param head
	 *            the head to set
	 */
	public void setHead(VNode head) {
		this.head = head;
	}

	/**
	 * @return the linkNodes
	 */
	public List<VNode> getLinkNodes() {
		return linkNodes;
	}

	/**
	 * @param linkNodes
	 *            the linkNodes to set
	 */
	public void setLinkNodes(List<VNode> linkNodes) {
		this.linkNodes = linkNodes;
	}
}

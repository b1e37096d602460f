/*
 * Directed graph stored as an adjacency list, where each ADJItem pairs a head node with the nodes
 * it links to. addNodes appends a new entry on every call without looking for an existing head,
 * and nodes are matched by reference, not by equals.
 */
package com.selnotix.kmss.third.ftsearch.commons.graph;

import com.selnotix.kmss.third.ftsearch.core.AbstractDTO;

import java.util.ArrayList;
import java.util.List;

public class Graph extends AbstractDTO {

	/**
	 * Field adjList.
	 */
	protected List<ADJItem> adjList = new ArrayList<ADJItem>();

	public void addNodes(VNode from, VNode[] ends) {
		ADJItem item = new ADJItem();
		item.setHead(from);
		for (VNode end : ends) {
			item.getLinkNodes().add(end);
		}
		adjList.add(item);
	}

	public int getNodeCount() {
		// Counts heads only; a node that appears solely as a link target is not counted.
		return adjList.size();
	}

	/**
	 * Method getAllNodes.
	 * 
	 * @return VNode[]
	 */
	public VNode[] getAllNodes() {
		List<VNode> nodeList = new ArrayList<VNode>();
		for (ADJItem item : adjList) {
			nodeList.add(item.getHead());
		}
		return nodeList.toArray(new VNode[0]);
	}

	/**
	 * 得到所有的连接结点。
	 * 
	 * @param from
	 * @return VNode[]
	 */
	public VNode[] getLinkNodes(VNode from) {
		for (ADJItem item : adjList) {
			if (item.getHead() == from) {
				return item.getLinkNodes().toArray(new VNode[0]);
			}
		}
		// Gives null, not an empty array, when from is no head; a head with no links gives an
		// empty array.
		return null;
	}

	/**
	 * 初始化所有的结点状态。
	 */
	public void reset(short value) {
		// Only head nodes get the flag; nodes reached only as link targets keep their old flag.
		for (ADJItem item : adjList) {
			item.getHead().setFlag(value);
		}
	}

	/**
	 * @return the adjList
	 */
	public List<ADJItem> getAdjList() {
		return adjList;
	}

	/**
	 * @param adjList
	 *            the adjList to set
	 */
	public void setAdjList(List<ADJItem> adjList) {
		this.adjList = adjList;
	}
}

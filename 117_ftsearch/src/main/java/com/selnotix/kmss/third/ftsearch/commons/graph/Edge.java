package com.selnotix.kmss.third.ftsearch.commons.graph;

/**
 * Directed link from one node to another with a numeric weight.
 */
public class Edge {

	/**
	 * Field from.
	 */
	private VNode from;

	/**
	 * Field end.
	 */
	private VNode end;

	/**
	 * Field weitht.
	 */
	private long weitht;

	/**
	 * Method Edge.
	 * 
	 * @param from
	 * @param end
	 * @param weitht
	 */
	public Edge(VNode from, VNode end, long weitht) {
		this.from = from;
		this.end = end;
		this.weitht = weitht;
	}

	/**
	 * Method Edge.
	 * 
	 * @param from
	 * @param end
	 */
	public Edge(VNode from, VNode end) {
		this.from = from;
		this.end = end;
	}

	/**
	 * @return the from
	 */
	public VNode getFrom() {
		return from;
	}

	/**
	 * @param from
	 *            the from to set
	 */
	public void setFrom(VNode from) {
		this.from = from;
	}

	/**
	 * @return the end
	 */
	public VNode getEnd() {
		return end;
	}

	/**
	 * @param end
	 *            the end to set
	 */
	public void setEnd(VNode end) {
		this.end = end;
	}

	/**
	 * @return the weitht
	 */
	public long getWeitht() {
		return weitht;
	}

	/**
	 * @param weitht
	 *            the weitht to set
	 */
	public void setWeitht(long weitht) {
		this.weitht = weitht;
	}
}

package com.selnotix.kmss.third.ftsearch.commons.graph;

import com.selnotix.kmss.third.ftsearch.core.AbstractDTO;

/**
 * A node of a graph: its name, the value it currently holds, and a flag the graph walks use
 * (reset sets it on every head node).
 */
public class VNode extends AbstractDTO {

	private static final long serialVersionUID = 1L;

	private String name;

	private String value;

	private short flag;

	public VNode() {
	}

	public VNode(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public short getFlag() {
		return flag;
	}

	public void setFlag(short flag) {
		this.flag = flag;
	}
}

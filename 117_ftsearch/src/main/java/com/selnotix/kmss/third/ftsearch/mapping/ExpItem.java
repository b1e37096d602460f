package com.selnotix.kmss.third.ftsearch.mapping;

/**
 * A piece of a mapped expression: its text (a field name, a value, or a query of the search
 * engine) and a code of what kind of piece it is (1 a name or value; the operator mappings give
 * their own codes to the queries they build).
 */
public class ExpItem {

	private String elem;

	private short type;

	public ExpItem(String elem, short type) {
		this.elem = elem;
		this.type = type;
	}

	public String getElem() {
		return elem;
	}

	public void setElem(String elem) {
		this.elem = elem;
	}

	public short getType() {
		return type;
	}

	@Override
	public String toString() {
		return elem;
	}
}

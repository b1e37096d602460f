/*
 * Key of an index schema made of index and type. equals and hashCode both use the two fields,
 * null-safely, so keys with equal parts match each other in hash maps and sets.
 */
package com.selnotix.kmss.third.ftsearch.schema;

import java.io.Serializable;

/**
 * The key of an index schema: index and type.
 */
public class IndexSchemaId implements Serializable {

	private String index;

	private String type;

	private static final long serialVersionUID = 1L;

	public IndexSchemaId() {
	}

	public IndexSchemaId(String index, String type) {
		this.index = index;
		this.type = type;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof IndexSchemaId)) {
			return false;
		}
		IndexSchemaId other = (IndexSchemaId) o;
		return java.util.Objects.equals(index, other.index)
				&& java.util.Objects.equals(type, other.type);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hash(index, type);
	}

	public String getIndex() {
		return index;
	}

	/**
	 * Changing index or type on a key already stored in a hash map or set changes its hash, so set
	 * both before the key is used.
	 */
	public void setIndex(String index) {
		this.index = index;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}

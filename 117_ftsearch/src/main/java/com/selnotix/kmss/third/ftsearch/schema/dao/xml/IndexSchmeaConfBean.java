/*
 * Plain holder the serializer fills from the schema XML; IndexSchemaDaoXMLImpl casts the
 * unmarshalled object to it and keeps its list.
 */
package com.selnotix.kmss.third.ftsearch.schema.dao.xml;

import com.selnotix.kmss.third.ftsearch.schema.IndexSchema;

import java.util.List;

public class IndexSchmeaConfBean {
	private List<IndexSchema> indschs;

	public List<IndexSchema> getIndschs() {
		return indschs;
	}

	public void setIndschs(List<IndexSchema> indschs) {
		this.indschs = indschs;
	}
}

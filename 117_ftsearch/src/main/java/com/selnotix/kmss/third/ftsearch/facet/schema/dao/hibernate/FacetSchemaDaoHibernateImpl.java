/*
 * Facet schema DAO built on the generic Hibernate entity DAO, keyed by String. getAllFacetSchema
 * queries every FacetSchema entity through HQL, while getFacetSchema reads only the in-memory
 * facetSchemas map. addADJItem loads a schema by key, appends an adjacency item to its graph and
 * saves the whole schema.
 */
package com.selnotix.kmss.third.ftsearch.facet.schema.dao.hibernate;

import com.selnotix.kmss.third.ftsearch.OneSearchRTException;
import com.selnotix.kmss.third.ftsearch.commons.graph.ADJItem;
import com.selnotix.kmss.third.ftsearch.core.dao.impl.hibernate.GenericEntityDaoHibernateImpl;
import com.selnotix.kmss.third.ftsearch.facet.FacetSearchException;
import com.selnotix.kmss.third.ftsearch.facet.schema.FacetField;
import com.selnotix.kmss.third.ftsearch.facet.schema.FacetSchema;
import com.selnotix.kmss.third.ftsearch.facet.schema.dao.FacetSchemaORMDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FacetSchemaDaoHibernateImpl extends
		GenericEntityDaoHibernateImpl<FacetSchema, String> implements
		FacetSchemaORMDao {
	
	/**
	 * Schemas keyed by name, consulted by getFacetSchema instead of the database.
	 */
	private Map<String, FacetSchema> facetSchemas = new HashMap<String,FacetSchema>();
	
	public void init() {
		
	}
	
	/* (non-Javadoc)
	 * @see com.selnotix.kmss.third.ftsearch.facet.schema.dao.FacetSchemaDao#getAllFacetSchema()
	 */
	@Override
	public List<FacetSchema> getAllFacetSchema() throws OneSearchRTException {
		// The HQL query returns a raw list, which is cast to FacetSchema entities in whatever
		// order the query yields.
		return (List<FacetSchema>) getHibernateTemplate().find("from FacetSchema s");
	}

	/* (non-Javadoc)
	 * @see com.selnotix.kmss.third.ftsearch.facet.schema.dao.FacetSchemaDao#getFacetSchema(java.lang.String)
	 */
	@Override
	public FacetSchema getFacetSchema(String name) throws OneSearchRTException {
		return facetSchemas.get(name);
	}

	/* (non-Javadoc)
	 * @see com.selnotix.kmss.third.ftsearch.facet.schema.dao.FacetSchemaDao#addFacetField(java.lang.String, com.selnotix.kmss.third.ftsearch.facet.schema.FacetField)
	 */
	@Override
	public ADJItem addFacetField(String schemaName, FacetField facet)
			throws OneSearchRTException {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.selnotix.kmss.third.ftsearch.facet.schema.dao.FacetSchemaDao#addFacetField(java.lang.String, java.util.List)
	 */
	@Override
	public ADJItem addFacetField(String schemaName, List<FacetField> facets)
			throws OneSearchRTException {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.selnotix.kmss.third.ftsearch.facet.schema.dao.FacetSchemaDao#addADJItem(java.lang.String, com.selnotix.kmss.third.ftsearch.commons.graph.ADJItem)
	 */
	@Override
	public ADJItem addADJItem(String schemaName, ADJItem tree) throws OneSearchRTException {
		// schemaName serves as the String primary key of the FacetSchema entity passed to the
		// inherited get.
		FacetSchema sch = get(schemaName);
		List<ADJItem> list = sch.getAdjList();
		// The item is appended in place to the schema's live adjacency list, so the saved graph
		// includes it. No duplicate check is made.
		list.add(tree);
		// saveOrUpdate persists the whole schema, inserting or updating it depending on whether
		// Hibernate treats it as new.
		getHibernateTemplate().saveOrUpdate(sch);
		// Returns the same tree instance that was passed in, not a reloaded copy.
		return tree;
	}

	/* (non-Javadoc)
	 * @see com.selnotix.kmss.third.ftsearch.facet.schema.dao.FacetSchemaDao#removeADJItem(java.lang.String, java.lang.String)
	 */
	@Override
	public ADJItem removeADJItem(String schemaName, String treeHead) throws FacetSearchException {
		return null;
	}

}

/*
 * Combines the generic ORM entity DAO, keyed by String, with the facet schema DAO operations in
 * one type.
 */
package com.selnotix.kmss.third.ftsearch.facet.schema.dao;

import com.selnotix.kmss.third.ftsearch.core.dao.GenericORMEntityDAO;
import com.selnotix.kmss.third.ftsearch.facet.schema.FacetSchema;

public interface FacetSchemaORMDao extends GenericORMEntityDAO<FacetSchema, String>, FacetSchemaDao {

}

/*
 * Combines the generic ORM entity DAO for IndexSchema rows keyed by IndexSchemaId with the schema
 * lookup methods, so one bean offers both.
 */
package com.selnotix.kmss.third.ftsearch.schema.dao;

import com.selnotix.kmss.third.ftsearch.core.dao.GenericORMEntityDAO;
import com.selnotix.kmss.third.ftsearch.schema.IndexSchema;
import com.selnotix.kmss.third.ftsearch.schema.IndexSchemaId;

public interface IndexSchemaORMDao extends GenericORMEntityDAO<IndexSchema, IndexSchemaId>,IndexSchemaDao{

}

/*
 * Hibernate-backed schema lookups. getAllIndexSchema runs an HQL query on the index part of the
 * composite key. The two single-schema methods build an IndexSchemaId from index and type and load
 * that row by primary key through the generic DAO's get.
 */
package com.selnotix.kmss.third.ftsearch.schema.dao.hibernate;

import com.selnotix.kmss.third.ftsearch.OneSearchRTException;
import com.selnotix.kmss.third.ftsearch.core.dao.impl.hibernate.GenericEntityDaoHibernateImpl;
import com.selnotix.kmss.third.ftsearch.schema.IndexSchema;
import com.selnotix.kmss.third.ftsearch.schema.IndexSchemaId;
import com.selnotix.kmss.third.ftsearch.schema.dao.IndexSchemaORMDao;

import java.util.List;

public class IndexSchemaDaoHibernateImpl extends GenericEntityDaoHibernateImpl<IndexSchema, IndexSchemaId> implements IndexSchemaORMDao {

	public IndexSchemaDaoHibernateImpl() {
		super();
	}

	public List<IndexSchema> getAllIndexSchema(String releaseTag) throws OneSearchRTException {
		// The positional parameter binds releaseTag, so every row whose key has that index is
		// returned, whatever its type.
		return  (List<IndexSchema>) this.getHibernateTemplate().find("from IndexSchema s where s.pk.index = ?", releaseTag);
	}

	public IndexSchema getIndexSchema(String releaseTag,String indextype) throws OneSearchRTException {
		IndexSchemaId id = new IndexSchemaId(releaseTag, indextype);
		return  this.get(id);
	}

	/**
	 * Same lookup as getIndexSchema, because this implementation has no single-type switch to
	 * bypass.
	 */
	public IndexSchema getIndexSchema2(String index, String indextype) throws OneSearchRTException {
		return this.get(new IndexSchemaId(index, indextype));
	}

}

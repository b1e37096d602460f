package com.selnotix.kmss.third.ftsearch.schema.dao;

import com.selnotix.kmss.third.ftsearch.OneSearchRTException;
import com.selnotix.kmss.third.ftsearch.schema.IndexSchema;

import java.util.List;

public interface IndexSchemaDao {
	public List<IndexSchema> getAllIndexSchema(String releaseTag) throws OneSearchRTException;

	/**
	 * Looks up a single schema by its release tag and index type.
	 */
	public IndexSchema getIndexSchema(String releaseTag,String indextype) throws OneSearchRTException;

	/**
	 * The schema of exactly this index and type, whatever the single-type switch says.
	 */
	public IndexSchema getIndexSchema2(String index, String indextype) throws OneSearchRTException;
}

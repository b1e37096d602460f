/*
 * Declares the server-side contract for the extended search web service: two paged searches that
 * return their hits as an XML string and a count query, each failing with OneSearchException.
 */
package com.selnotix.kmss.third.ftsearch.searcher.ws;

import com.selnotix.kmss.third.ftsearch.OneSearchException;
import com.selnotix.kmss.third.ftsearch.core.PageAndSortDTO;
import com.selnotix.kmss.third.ftsearch.schema.IndexSchema;

public interface SearcherService2WSAPI {
	public String pageSearchXML(String expression, String filter,
			String[] sort, String idName, String[] resultFields,
			String[] highlight, IndexSchema schema,
			PageAndSortDTO pageSortDTO) throws OneSearchException;
	
	/**
	 * Like pageSearchXML, but it has no idName and adds a distinct array just before the schema.
	 */
	public String pageSearchXML2(String expression, String filter,
			String[] sort, String[] resultFields,
			String[] highlight,
			String[] distinct, IndexSchema schema,PageAndSortDTO pageSortDTO)
			throws OneSearchException;

	public long countSearch(String requiredField, String filter,
			String highlight, IndexSchema events)throws OneSearchException;
}

/*
 * Declares the basic search contract: a single expression string, the index schema and the paging
 * and sort DTO drive each query, and results come back as an XML string, as bytes or as a hit
 * count.
 */
package com.selnotix.kmss.third.ftsearch.searcher.ws;

import com.selnotix.kmss.third.ftsearch.OneSearchException;
import com.selnotix.kmss.third.ftsearch.core.PageAndSortDTO;
import com.selnotix.kmss.third.ftsearch.schema.IndexSchema;

public interface SearcherServiceWSAPI {
	public String pageSearchXML(String expression, IndexSchema schema,PageAndSortDTO pageSortDTO) throws OneSearchException ;
	
	public byte[] pageSearchXMLByte(String expression, IndexSchema schema,
			PageAndSortDTO pageSortDTO) throws OneSearchException;
	
	public long countSearch(String expression,IndexSchema schema) throws OneSearchException;
}

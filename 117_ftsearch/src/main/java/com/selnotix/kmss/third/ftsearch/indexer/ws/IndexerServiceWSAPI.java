/*
 * Declares the indexing operations callers use: add a document with its raw bytes, update one
 * named field, delete or check a document by index, type and id.
 */
package com.selnotix.kmss.third.ftsearch.indexer.ws;

import com.selnotix.kmss.third.ftsearch.OneSearchException;
import com.selnotix.kmss.third.ftsearch.bean.IndexResBean;

public interface IndexerServiceWSAPI {
	
	void addDocument(IndexResBean irb, byte[] content) throws OneSearchException;
		
	void updateDocumentField(IndexResBean irb, String propName) throws OneSearchException;
		
	void deleteDocument(String index, String type, String id) throws OneSearchException;
		
	boolean isDocumentExists(String index, String type, String id);
	
}

/*
 * Indexes a GBK-encoded plain-text attachment into a new temporary Lucene directory, searches it
 * for one of its words and checks the docKey, fileName and content stored on the single hit, then
 * deletes the document by docKey and checks that the search finds nothing. The same LksConfig goes
 * to the indexer factory, the query factory and the hit list, so the "content" field registered
 * under "txt" is the one written, searched and read back.
 */
package com.selnotix.kmss.sys.ftsearch.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.sys.ftsearch.config.LksConfig;
import com.selnotix.kmss.sys.ftsearch.config.LksField;
import com.selnotix.kmss.sys.ftsearch.index.txt.TXTIndexer;
import com.selnotix.kmss.sys.ftsearch.lucene.LuceneActions;
import com.selnotix.kmss.sys.ftsearch.search.LksHit;
import com.selnotix.kmss.sys.ftsearch.search.LksHitList;
import com.selnotix.kmss.sys.ftsearch.search.LksQuery;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.TopFieldDocs;
import org.junit.Test;

/**
 * An attachment indexed into the Lucene index is found by its words, with its keys.
 */
public class LuceneTextIndexTest {

	@Test
	public void gbkTextAttachmentIsIndexedAndFoundByItsWords() throws Exception {
		// A new directory for each run, so the expected hit count of 1 can only be this document.
		File dir = Files.createTempDirectory("ftsearch-index").toFile();
		LksConfig lc = new LksConfig();
		LksField content = new LksField();
		content.setName("content");
		content.setGet("content");
		List<Object> txtFields = new ArrayList<Object>();
		txtFields.add(content);
		// The "txt" entry maps the indexer's text to the field "content", which the query below
		// searches and the hit later returns.
		lc.getFileFields().put("txt", txtFields);

		// Bytes in GBK rather than UTF-8, so the final contains check only passes if the text
		// indexer turns these bytes back into the same characters.
		byte[] gbk = "全文检索的测试文档 contract".getBytes("GBK");
		Indexer indexer = IndexerFactory.getIndexer(new ByteArrayInputStream(gbk),
				"text/plain", lc);
		// The factory chooses the indexer from the MIME type "text/plain".
		assertTrue(indexer instanceof TXTIndexer);
		indexer.setDocKey("com.x.Doc_1_att1");
		indexer.setModelName("com.x.Doc");
		indexer.setFileName("说明.txt");
		// Called after the three setters, since the key, model name and file name are stored with
		// the document and read back from the hit.
		indexer.index(dir.getPath());

		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("searchFields", "content;fileName");
		// searchFields names two fields separated by ";", so the word may match in the content or
		// the file name.
		Query query = new LksQuery().getQueryFactory(null, lc, "测试", parameters);
		IndexSearcher searcher = LuceneActions.getSingletonInstance().getSearcher(dir.getPath());
		// No filter, at most 10 documents, and an empty Sort.
		TopFieldDocs docs = searcher.search(query, null, 10, new Sort());
		LksHitList hits = new LksHitList(docs, query, lc, null, searcher);

		assertEquals(1, hits.size());
		LksHit hit = hits.get(0, searcher.getIndexReader());
		assertEquals("com.x.Doc_1_att1", ((LksField) hit.getLksFieldsMap().get("docKey")).getValue());
		assertEquals("说明.txt", ((LksField) hit.getLksFieldsMap().get("fileName")).getValue());
		assertTrue(((LksField) hit.getLksFieldsMap().get("content")).getValue().contains("全文检索"));

		// deleting by docKey empties the index again
		LuceneActions.getSingletonInstance().deleteDoc(dir.getPath(), "docKey", "com.x.Doc_1_att1");
		// The searcher is fetched again after the delete, so the count below is taken on the index
		// as it now stands.
		searcher = LuceneActions.getSingletonInstance().getSearcher(dir.getPath());
		assertEquals(0, searcher.search(query, 10).totalHits);
		// Hands the searcher back once the last search is done.
		LuceneActions.getSingletonInstance().releaseSearcher();
	}
}

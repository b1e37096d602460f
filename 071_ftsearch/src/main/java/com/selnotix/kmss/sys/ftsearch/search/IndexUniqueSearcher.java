/*
 * IndexSearcher that removes hits whose stored "linkStr" repeats a link already seen earlier in
 * the result order, keeping the first occurrence. Both overridden search methods run the parent
 * search and then uniqueFilter. The sorted variant rewraps the filtered hits with the original
 * sort fields and max score. Hits without a linkStr are always kept.
 */
package com.selnotix.kmss.sys.ftsearch.search;

import com.selnotix.kmss.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.search.Filter;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.TopFieldDocs;
import org.apache.lucene.search.Weight;
import org.apache.lucene.store.Directory;

/**
 * 支持重复链接过滤
 * 
 */
public class IndexUniqueSearcher extends IndexSearcher {
	private static final Log logger = LogFactory
			.getLog(IndexUniqueSearcher.class);

	public IndexUniqueSearcher(Directory directory) throws CorruptIndexException,
			IOException {
		super(directory);
	}

	@Override
	public TopDocs search(Weight weight, Filter filter, int nDocs)
			throws IOException {
		return uniqueFilter(super.search(weight, filter, nDocs));
	}

	@Override
	public TopFieldDocs search(Weight weight, Filter filter, int nDocs,
			Sort sort) throws IOException {
		TopFieldDocs fieldDoc = super.search(weight, filter, nDocs, sort);
		TopDocs docs = uniqueFilter(fieldDoc);
		return new TopFieldDocs(docs.totalHits, docs.scoreDocs,
				fieldDoc.fields, fieldDoc.getMaxScore());
	}
	
	private TopDocs uniqueFilter(TopDocs oldDocs) throws CorruptIndexException, IOException {
		ScoreDoc[] scoreDocs = oldDocs.scoreDocs;
		// Zero or one hit cannot contain duplicates and is returned unchanged.
		if(scoreDocs.length <= 1) {
			return oldDocs;
		}
		logger.debug("对搜索结果去重处理..");
		Map<String, String> uniqueMap = null;
		List<ScoreDoc> resultScore = new ArrayList<ScoreDoc>();
		float maxScore = 0f;
		for(int i = 0; i < scoreDocs.length; i++) {
			int doc = scoreDocs[i].doc;
			Document document = getIndexReader().document(doc);
			String linkStr = document.get("linkStr");
			
			logger.debug("处理文档链接:" + linkStr);
			
			if(StringUtil.isNotNull(linkStr)) {
				if(uniqueMap == null || uniqueMap.size() < 1) {
					uniqueMap = new HashMap<String, String>();
					uniqueMap.put(linkStr, linkStr);
				} else {
					if(StringUtil.isNull(uniqueMap.get(linkStr))) {
						uniqueMap.put(linkStr, linkStr);
					} else {
						logger.debug("过滤掉文档链接:" + linkStr);
						// Nulls the entry in the array returned by the parent search, so that
						// array itself is altered.
						scoreDocs[i] = null;
					}
				}
			}
			if(scoreDocs[i]!=null) {
				resultScore.add(scoreDocs[i]);
				// The maximum score is recomputed over the kept hits only.
				if(maxScore<=scoreDocs[i].score) {
					maxScore = scoreDocs[i].score;
				}
			}
		}
		
		logger.debug("去重处理结束!");
		
		// totalHits becomes the kept count, e.g. five hits where two share a link give totalHits
		// 4.
		return new TopDocs(resultScore.size(), resultScore.toArray(new ScoreDoc[resultScore.size()]), maxScore);
	}
}

/*
 * Wraps the top hits of one finished search and turns them into LksHit objects one at a time. The
 * constructor builds a highlighter from the query and collects the display field names from the
 * configuration; get reads a hit's document through the given reader and copies each stored field,
 * running tokenized display fields through highlight.
 */
package com.selnotix.kmss.sys.ftsearch.search;

import com.selnotix.kmss.sys.ftsearch.config.LksConfig;
import com.selnotix.kmss.sys.ftsearch.config.LksField;
import com.selnotix.kmss.sys.ftsearch.lucene.AnalyzerFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Fieldable;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TopFieldDocs;
import org.apache.lucene.search.highlight.Highlighter;
import org.apache.lucene.search.highlight.QueryScorer;
import org.apache.lucene.search.highlight.SimpleHTMLFormatter;
import org.apache.lucene.store.Directory;

/**
 * The hits of one Lucene search, read into LksHit on demand: every stored field of the document,
 * and the display fields with the query's terms marked by &lt;em&gt;.
 */
public class LksHitList {

	private static final Log logger = LogFactory.getLog(LksHitList.class);

	private final TopFieldDocs topDocs;

	private final Highlighter highlighter;

	private final Analyzer analyzer;

	private final Set<String> displayFields = new HashSet<String>();

	public LksHitList(TopFieldDocs topDocs, Query query, LksConfig lksConfig,
			Directory directory, IndexSearcher searcher) {
		this.topDocs = topDocs;
		this.analyzer = AnalyzerFactory.getAnalyzer(lksConfig);
		this.highlighter = new Highlighter(new SimpleHTMLFormatter("<em>", "</em>"),
				new QueryScorer(query));
		// Without a configuration the set stays empty and no field is highlighted.
		if (lksConfig != null) {
			for (LksField f : lksConfig.getDisplayFields()) {
				if (f.getName() != null) {
					displayFields.add(f.getName());
				}
			}
		}
	}

	/**
	 * The number of documents found (not only those fetched).
	 */
	public int size() {
		// Returns the smaller of the total and the fetched count: 250 found with 50 fetched gives
		// 50.
		return topDocs == null ? 0 : Math.min(topDocs.totalHits, topDocs.scoreDocs.length);
	}

	/**
	 * The i-th hit, its document read through the reader.
	 */
	public LksHit get(int i, IndexReader reader) throws Exception {
		// i must be below size(), and the reader must be on the index the search ran on, as doc
		// ids belong to that reader.
		Document doc = reader.document(topDocs.scoreDocs[i].doc);
		List<LksField> fields = new ArrayList<LksField>();
		for (Fieldable f : doc.getFields()) {
			if (!f.isStored()) {
				continue;
			}
			LksField lf = new LksField();
			lf.setName(f.name());
			String value = f.stringValue();
			// Untokenized fields such as keys stay raw, so their exact values survive.
			if (value != null && f.isTokenized() && displayFields.contains(f.name())) {
				value = highlight(f.name(), value);
			}
			lf.setValue(value);
			fields.add(lf);
		}
		LksHit hit = new LksHit();
		hit.setLksFields(fields);
		return hit;
	}

	private String highlight(String field, String value) {
		try {
			// The value is re-analyzed with the index's analyzer so its terms line up with the
			// query's; at most three fragments come back, joined by "...".
			String marked = highlighter.getBestFragments(
					analyzer.tokenStream(field, new java.io.StringReader(value)),
					value, 3, "...");
			// No matching term gives an empty result, and then the whole raw value is kept.
			return marked == null || marked.length() == 0 ? value : marked;
		} catch (Exception e) {
			logger.debug("高亮失败：" + field, e);
			return value;
		}
	}
}

package com.selnotix.kmss.sys.ftsearch.lucene;

import com.selnotix.kmss.sys.cluster.interfaces.MessageCenter;
import com.selnotix.kmss.sys.ftsearch.config.LksDocumentProperty;
import com.selnotix.kmss.sys.ftsearch.config.LksField;
import com.selnotix.kmss.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;

/**
 * The Lucene index in one place: its directories, one shared searcher reopened when the index
 * changed, deletes by term, and building a document from configured fields.
 */
public class LuceneActions {

	private static final Log logger = LogFactory.getLog(LuceneActions.class);

	private static final LuceneActions INSTANCE = new LuceneActions();

	private final Map<String, Directory> directories = new HashMap<String, Directory>();

	private IndexSearcher searcher;

	public static LuceneActions getSingletonInstance() {
		return INSTANCE;
	}

	/**
	 * The directory over indexDir, opened once per path.
	 */
	public synchronized Directory getDirectory(String indexDir) {
		String path = new File(indexDir).getAbsolutePath();
		Directory dir = directories.get(path);
		if (dir == null) {
			try {
				File file = new File(path);
				file.mkdirs();
				dir = FSDirectory.open(file);
			} catch (IOException e) {
				throw new IllegalStateException("索引目录无法打开：" + path, e);
			}
			directories.put(path, dir);
		}
		return dir;
	}

	/**
	 * The shared searcher; when the index has changed since it was opened, a new one replaces it.
	 */
	public synchronized IndexSearcher getSearcher(String indexDir)
			throws Exception {
		if (searcher == null) {
			return getSearcher2(indexDir);
		}
		IndexReader reader = searcher.getIndexReader();
		IndexReader changed = IndexReader.openIfChanged(reader);
		if (changed != null) {
			searcher.close();
			reader.close();
			searcher = new IndexSearcher(changed);
		}
		return searcher;
	}

	/**
	 * A searcher opened afresh on the index, replacing the shared one.
	 */
	public synchronized IndexSearcher getSearcher2(String indexDir)
			throws Exception {
		releaseSearcher();
		searcher = new IndexSearcher(IndexReader.open(getDirectory(indexDir)));
		return searcher;
	}

	/**
	 * Closes the shared searcher; the next search opens the index again.
	 */
	public synchronized void releaseSearcher() {
		if (searcher == null) {
			return;
		}
		try {
			IndexReader reader = searcher.getIndexReader();
			searcher.close();
			reader.close();
		} catch (IOException e) {
			logger.warn("关闭索引查询器出错", e);
		}
		searcher = null;
	}

	/**
	 * Deletes every document whose field holds exactly the value, and commits.
	 */
	public void deleteDoc(String indexDir, String field, String value)
			throws Exception {
		synchronized (this) {
			IndexWriterConfig config = new IndexWriterConfig(Version.LUCENE_36,
					AnalyzerFactory.getAnalyzer(null));
			IndexWriter writer = new IndexWriter(getDirectory(indexDir), config);
			try {
				writer.deleteDocuments(new Term(field, value));
				writer.commit();
			} finally {
				writer.close();
			}
			releaseSearcher();
		}
	}

	/**
	 * Makes a rebuilt index visible: this server's searcher is closed, and the other servers of
	 * the cluster are told to close theirs.
	 */
	public void copyIndex() {
		releaseSearcher();
		try {
			MessageCenter center = MessageCenter.getInstance();
			if (center != null && center.isStarted()) {
				center.sendToOther(new FullTextIndexClusterMessage());
			}
		} catch (Exception e) {
			logger.warn("通知其它服务器更新索引失败", e);
		}
	}

	/**
	 * A document of the configured fields: each LksField with a value becomes a stored field, a
	 * "keyword" field is kept whole, an "unindexed" one only stored, an "unstored" one only
	 * searched; a boosted field carries its boost, and LksDocumentProperty sets the document's
	 * boost.
	 */
	public Document populateLuceneDoc(Collection fields) {
		Document doc = new Document();
		if (fields == null) {
			return doc;
		}
		for (Object o : fields) {
			if (o instanceof LksField) {
				LksField lf = (LksField) o;
				if (lf.getName() == null || lf.getValue() == null) {
					continue;
				}
				String type = lf.getType() == null ? "" : lf.getType().toLowerCase();
				Field field;
				if ("keyword".equals(type)) {
					field = new Field(lf.getName(), lf.getValue(), Field.Store.YES,
							Field.Index.NOT_ANALYZED);
				} else if ("unindexed".equals(type)) {
					field = new Field(lf.getName(), lf.getValue(), Field.Store.YES,
							Field.Index.NO);
				} else if ("unstored".equals(type)) {
					field = new Field(lf.getName(), lf.getValue(), Field.Store.NO,
							Field.Index.ANALYZED);
				} else {
					field = new Field(lf.getName(), lf.getValue(), Field.Store.YES,
							Field.Index.ANALYZED);
				}
				if ("true".equalsIgnoreCase(lf.getIsBoosted())
						&& StringUtil.isNotNull(lf.getBoost())) {
					field.setBoost(Float.parseFloat(lf.getBoost()));
				}
				doc.add(field);
			} else if (o instanceof LksDocumentProperty) {
				String boost = ((LksDocumentProperty) o).getBoost();
				if (StringUtil.isNotNull(boost)) {
					doc.setBoost(Float.parseFloat(boost));
				}
			}
		}
		return doc;
	}
}

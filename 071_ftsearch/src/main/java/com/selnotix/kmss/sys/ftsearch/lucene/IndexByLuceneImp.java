/*
 * Writes documents into, and deletes them from, one Lucene index at the path from
 * LksConfigBuilder.getLksIndexPath(), through a single IndexWriter cached in a field and opened
 * lazily by getWriter. addDocument picks an Indexer for the bean's index type and fills it from
 * the bean and context. It builds a Lucene Document from the indexer's populated fields, applies
 * field permissions and adds the document. deleteDocument removes by docKey term. finish later
 * optimizes and/or commits that same writer, closes it only after optimizing, and copies the index
 * when the finish flag is set. The public write methods are synchronized, so they use the shared
 * writer one call at a time.
 */
package com.selnotix.kmss.sys.ftsearch.lucene;

import com.selnotix.kmss.sys.ftsearch.config.LksConfig;
import com.selnotix.kmss.sys.ftsearch.config.LksConfigBuilder;
import com.selnotix.kmss.sys.ftsearch.config.LksField;
import com.selnotix.kmss.sys.ftsearch.db.service.spring.FieldPermission;
import com.selnotix.kmss.sys.ftsearch.index.IndexBean;
import com.selnotix.kmss.sys.ftsearch.index.IndexContext;
import com.selnotix.kmss.sys.ftsearch.index.Indexer;
import com.selnotix.kmss.sys.ftsearch.index.IndexerFactory;
import com.selnotix.kmss.sys.ftsearch.index.javaobject.BeanIndexer;
import com.selnotix.kmss.sys.ftsearch.interfaces.IIndexEngine;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import com.selnotix.kmss.util.ClassUtils;

public class IndexByLuceneImp implements IIndexEngine {
	private static final Log logger = LogFactory
			.getLog(IndexByLuceneImp.class);

	private static final String indexDir = LksConfigBuilder.getLksIndexPath();

	/**
	 * Shared writer: null until getWriter first opens it, and set back to null only when finish
	 * closes it after an optimize.
	 */
	private IndexWriter createWriter;

	/**
	 * Overwritten on every addDocument call; holds the document of the latest add.
	 */
	private  Document luceneDocument;

	private int recordsFlag = 0;

	@Override
	public synchronized Map addDocument(IndexContext ctx, IndexBean ib)
			throws Exception {
		Map reMap = new HashMap();
		Indexer indexer = null;
		// BeanIndexer is created by reflection and gets none of the file metadata set in the other
		// two branches.
		if ("com.selnotix.kmss.sys.ftsearch.index.javaobject.BeanIndexer"
				.equals(ib.getIndexType())) {
			indexer = (Indexer) ClassUtils.forName(ib.getIndexType())
					.newInstance();
		} else if ("com.selnotix.kmss.sys.ftsearch.index.txt.TXTIndexer"
				.equals(ib.getIndexType())) {
			indexer = (Indexer) ClassUtils.forName(ib.getIndexType())
					.newInstance();
			indexer.setFileNameField(ib.getFileNameField());
			indexer.setFileName(ib.getFileName());
			indexer.setMimeType(ib.getMimeType());
			indexer.setCategoryField(ib.getCategoryField());
			indexer.setAttCreator(ib.getAttCreator());
			indexer.setAttCreateTime(ib.getAttCreateTime());
		} else {
			// Any other type is resolved by IndexerFactory from the stream, type and config; a
			// null result only logs a warning, so nothing is indexed and an empty map is returned.
			indexer = IndexerFactory.getIndexer(ib.getStreamToIndex(),
					ib.getIndexType(), ctx.getLc());
			if (indexer == null) {

				logger.warn(ib.getDocKey()+"====附件类型找不到合适的indexer抓取====");
			} else {
				indexer.setFileNameField(ib.getFileNameField());
				indexer.setFileName(ib.getFileName());
				indexer.setMimeType(ib.getMimeType());
				indexer.setCategoryField(ib.getCategoryField());
				indexer.setAttCreator(ib.getAttCreator());
				indexer.setAttCreateTime(ib.getAttCreateTime());
			}
		}
		if (indexer != null) {
			indexer.setBaseModel(ib.getBaseModel());
			indexer.setDocKey(ib.getDocKey());
			indexer.setLinkStr(ib.getLinkStr());
			indexer.setModelName(ib.getModelName());
			indexer.setStatus(ib.getStatus());
			// Uses the file-specific config when the context has one, otherwise the main config.
			indexer
					.setUp(ctx.getFileLc() == null ? ctx.getLc() : ctx
							.getFileLc());

			indexer.setObjectToIndex(ib.getBaseModel());
			Collection coll = indexer.getPopulatedLksFields();
			// The document is built from the populated fields and then handed back to the indexer
			// as its stored fields, before permissions are added to it.
			luceneDocument = LuceneActions.getSingletonInstance()
					.populateLuceneDoc(coll);
			indexer.setStoredFields(luceneDocument);

			// 增加域权限属性（或权限类型）
			FieldPermission fp = new FieldPermission(indexer.getBaseModel(),
					luceneDocument);
			fp.fieldSet();
			// A failed write is logged and rethrown.
			try {
				createWriter = getWriter(ctx.getLc());
				createWriter.addDocument(luceneDocument);
			} catch (Exception e) {
				logger.error(e.getMessage());
				throw e;
			}
			// Callers get "LksField" (the category field) and "attColl" (the populated fields);
			// both keys are absent when no indexer was found.
			LksField lf = indexer.getCategoryField();
			reMap.put("LksField", lf);
			 reMap.put("attColl", coll);

		}
		return reMap;
	}

	@Override
	public synchronized void deleteDocument(IndexContext ctx, String docKey)
			throws Exception {
		try {
			LksConfig lc = ctx.getLc();
			// Deletes every document whose docKey term matches exactly. Failures are logged and
			// rethrown.
			Term t = new Term("docKey", docKey);
			// Reuses the cached writer, so a delete and earlier adds go through the same
			// uncommitted writer until finish commits.
			createWriter = getWriter(lc);

			createWriter.deleteDocuments(t);
		} catch (Exception e) {
			logger.error("=====重大问题======" + e.getMessage());
			throw e;
		}
	}

	@Override
	public synchronized void finish(IndexContext ctx) throws Exception {
		// With no writer opened yet, one is opened only when the finish flag is set; otherwise
		// there is nothing to commit or optimize.
		if (createWriter == null) {
			if (ctx.isFinishFlag()) {
				createWriter = getWriter(ctx.getLc());
			} else {
				logger
						.debug("indexWriter is null. No need to commit or optimize index.");
				return;
			}
		}
		try {
			// Optimize runs before commit, and indexOptimize itself commits first, so with both
			// flags the index is committed twice.
			if (ctx.isOptimizeFlag()) {
				indexOptimize(ctx.getLc());
			}
			if (ctx.isCommitFlag()) {
				indexCommit(ctx.getLc());
			}
		} catch (Exception e) {
			throw e;
		} finally {
			// The writer is closed and cleared only when optimizing; after a commit-only finish
			// the same writer stays open for later calls.
			if (ctx.isOptimizeFlag()) {
				if (createWriter != null) {
					createWriter.close();
					createWriter = null;
				}
			}
			// Being in finally, the index copy runs whenever the finish flag is set, even if
			// optimize or commit threw.
			if (ctx.isFinishFlag()) {
				//更新索引目录
				LuceneActions.getSingletonInstance().copyIndex();
			}
		}
	}

	@Override
	public void init(IndexContext ctx) throws Exception {

	}

	/**
	 * Returns the cached writer; a new one is opened from indexDir and the config only when the
	 * field is null.
	 */
	private IndexWriter getWriter(LksConfig lc) throws Exception {
		BeanIndexer indexer = new BeanIndexer();
		if (createWriter == null) {
			createWriter = indexer.getIndexWriter(indexDir, lc);
		}
		return createWriter;
	}

	/**
	 * Exceptions from the commit are printed and not rethrown, so finish still reaches its finally
	 * block normally.
	 */
	private void indexCommit(LksConfig lc) throws Exception {
		try {
			Indexer indexer = new BeanIndexer();
			createWriter = getWriter(lc);
			indexer.indexCommit(createWriter);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void indexOptimize(LksConfig lc) throws Exception {
		Indexer indexer = new BeanIndexer();
		// The writer is fetched outside the try, so a failure to open it propagates while optimize
		// failures are only logged.
		createWriter = getWriter(lc);
		try {
			long t = System.currentTimeMillis();
			logger.info("索引文件优化 开始");
			indexer.indexCommit(createWriter);
			indexer.indexOptimize(indexDir, lc, createWriter);
			// Elapsed time is integer-divided into whole seconds, e.g. 2500 ms is logged as 2.
			logger.info("索引文件优化 结束,优化索引用时"
					+ (System.currentTimeMillis() - t) / 1000 + "秒");

		} catch (Exception e) {
			logger.info("索引文件优化 失败", e);

		}
	}

	@Override
	public void addDelDocument(String id) {
		
	}

}

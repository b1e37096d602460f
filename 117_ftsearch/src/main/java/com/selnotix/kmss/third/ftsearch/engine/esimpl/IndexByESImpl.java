/*
 * Adds and removes search-index entries through IndexerService. addDocument picks an Indexer by
 * the bean's index type: the bean and TXT types are created by reflection, and the rest come from
 * IndexerFactory. It fills the indexer and builds a Lucene Document from the populated fields plus
 * a fixed systemName field. It then wraps that document in an IndexResBean with a fixed index name
 * and type "document", and hands it to the service. Beans without a file name also get a schema
 * built from the model's configured search fields. Deletes address the same fixed index and type,
 * and createDocByDesign builds a similar schema keyed by model class name.
 */
package com.selnotix.kmss.third.ftsearch.engine.esimpl;

import com.selnotix.kmss.sys.config.design.SysCfgFtSearch;
import com.selnotix.kmss.sys.config.design.SysCfgFtSearchField;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.ftsearch.config.LksField;
import com.selnotix.kmss.sys.ftsearch.db.service.spring.FieldPermission;
import com.selnotix.kmss.sys.ftsearch.index.IndexBean;
import com.selnotix.kmss.sys.ftsearch.index.IndexContext;
import com.selnotix.kmss.sys.ftsearch.index.Indexer;
import com.selnotix.kmss.sys.ftsearch.index.IndexerFactory;
import com.selnotix.kmss.sys.ftsearch.interfaces.IIndexEngine;
import com.selnotix.kmss.sys.ftsearch.lucene.LuceneActions;
import com.selnotix.kmss.third.ftsearch.bean.IndexResBean;
import com.selnotix.kmss.third.ftsearch.indexer.IndexerService;
import com.selnotix.kmss.third.ftsearch.schema.IndexField;
import com.selnotix.kmss.third.ftsearch.schema.IndexSchema;
import com.selnotix.kmss.third.ftsearch.schema.dao.IndexSchemaDao;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.Fieldable;

public class IndexByESImpl implements IIndexEngine {

	private static final Log logger = LogFactory.getLog(IndexByESImpl.class);
	private IndexerService indexerService;
	private IndexSchemaDao isDao;
	/**
	 * Holds the document built by the most recent addDocument call; each call replaces it, so
	 * calls on one instance share this field.
	 */
	private Document luceneDocument;

	@SuppressWarnings("unchecked")
	public Map addDocument(IndexContext ctx, IndexBean ib) throws Exception {
		// Stays empty when no indexer is found, so the caller then receives an empty map.
		Map reMap = new HashMap();
		Indexer indexer = null;
		if ("com.selnotix.kmss.sys.ftsearch.index.javaobject.BeanIndexer"
				.equals(ib.getIndexType())) {
			// The bean indexer gets none of the file settings below, only the common settings
			// applied after the branch.
			indexer = (Indexer) Class.forName(ib.getIndexType()).newInstance();
		} else {
			// 先判断是不是TXT文件,如果是则直接抓取
			if ("com.selnotix.kmss.sys.ftsearch.index.txt.TXTIndexer"
					.equals(ib.getIndexType())) {
				indexer = (Indexer) Class.forName(ib.getIndexType())
						.newInstance();
				indexer.setFileNameField(ib.getFileNameField());
				indexer.setFileName(ib.getFileName());
				indexer.setMimeType(ib.getMimeType());
				indexer.setCategoryField(ib.getCategoryField());
				indexer.setAttCreator(ib.getAttCreator());
				indexer.setAttCreateTime(ib.getAttCreateTime());
			} else {
				// The factory chooses by stream and type and may return null; that bean is then
				// only logged and nothing is indexed.
				indexer = IndexerFactory.getIndexer(ib.getStreamToIndex(),
						ib.getIndexType(), ctx.getLc());
				if (indexer == null) {// 若找不到indexer，不抓取
					logger.warn(ib.getDocKey()
							+ "====附件类型找不到合适的indexer抓取====");
				} else {
					// 附件信息有一些是分类字段可能在indexer中才能处理
					indexer.setFileNameField(ib.getFileNameField());
					indexer.setFileName(ib.getFileName());
					indexer.setMimeType(ib.getMimeType());
					indexer.setCategoryField(ib.getCategoryField());
					indexer.setAttCreator(ib.getAttCreator());
					indexer.setAttCreateTime(ib.getAttCreateTime());
				}
			}
		}
		if (indexer != null) {
			indexer.setBaseModel(ib.getBaseModel());
			indexer.setDocKey(ib.getDocKey());
			indexer.setLinkStr(ib.getLinkStr());// 得到跳转URL
			indexer.setModelName(ib.getModelName());
			// The file context is preferred when present; otherwise the main context is used.
			indexer
					.setUp(ctx.getFileLc() == null ? ctx.getLc() : ctx
							.getFileLc());
			indexer.setObjectToIndex(ib.getBaseModel());

			Collection coll = indexer.getPopulatedLksFields();
			// The populated field collection is also returned to the caller under "attColl".
			luceneDocument = LuceneActions.getSingletonInstance()
					.populateLuceneDoc(coll);
			// Stored and not analyzed, so the value is kept whole as one exact term.
			Fieldable systemNameField = new Field("systemName", "yutong",
					Field.Store.YES, Field.Index.NOT_ANALYZED);
			luceneDocument.add(systemNameField);
			// Set after systemName is added, so the indexer's stored fields include it.
			indexer.setStoredFields(luceneDocument);
			FieldPermission fieldPermission = new FieldPermission(indexer
					.getBaseModel(), luceneDocument);
			fieldPermission.fieldSet();

			IndexResBean irb = new IndexResBean(ib.getBaseModel());
			irb.setIndex("yutong");
			irb.setTarget(luceneDocument);
			// A null or empty file name marks a main document, which gets a schema; entries with a
			// file name get only the type.
			if (!StringUtil.isNotNull(ib.getFileName())) {// 说明文档
				irb.setType("document");
				IndexSchema schema = new IndexSchema();
				schema.setIndex("yutong");
				List<IndexField> fieldList = new ArrayList<IndexField>();
				SysConfigs sysCfg = SysConfigs.getInstance();
				Map<String, SysCfgFtSearch> ftSearchs = sysCfg.getFtSearchs();
				SysCfgFtSearch ftSearch = null;
				// The config map is scanned for an exact model name match, and the first match
				// stops the loop; with no match the field list stays empty and the schema type is
				// left unset.
				for (Iterator iter = ftSearchs.keySet().iterator(); iter
						.hasNext();) {
					String modelName = (String) iter.next();
					if (modelName.equals(ib.getModelName())) {
						schema.setType("document");
						ftSearch = ftSearchs.get(modelName);
						List fields = ftSearch.getLuceneFields();
						SysCfgFtSearchField field = null;
						for (int i = 0; i < fields.size(); i++) {
							field = (SysCfgFtSearchField) fields.get(i);
							IndexField indexField = new IndexField();
							indexField.setName(field.getName());
							// Alias equals the field name here, whereas createDocByDesign uses the
							// configured property as alias.
							indexField.setAlias(field.getName());
							indexField.setStored((short) 1);
							// Keyword fields get code 2 and all others 1; through
							// JsonBuilderUtils.toIndexJson, 2 becomes "not_analyzed" and 1 becomes
							// "analyzed".
							if ("keyword".equalsIgnoreCase(field.getType())) {
								indexField.setIndexed((short) 2);
							} else {
								indexField.setIndexed((short) 1);
							}
							indexField.setType("string");
							indexField.setGetter("documentPropertyGetter");
							fieldList.add(indexField);
						}
						break;
					}
				}
				schema.setFields(fieldList);
				irb.setSchema(schema);
			} else {
				irb.setType("document");
			}
			// The category field is read from the indexer only after the service has taken the
			// entry.
			indexerService.addDocument(irb);
			LksField lf = indexer.getCategoryField();
			reMap.put("LksField", lf);
			reMap.put("attColl", coll);
		}
		return reMap;
	}

	public void deleteDocument(IndexContext ctx, String docKey)
			throws Exception {
		// Uses the same index name and type that addDocument writes, so it addresses entries added
		// there.
		String index = "yutong";
		String type = "document";
		indexerService.deleteDocument(index, type, docKey);
	}

	/**
	 * This engine keeps no delete markers: the document under docKey is removed.
	 */
	@Override
	public void addDelDocument(String docKey) {
		// Failures are logged and not rethrown, so the caller cannot tell whether the delete
		// happened.
		try {
			indexerService.deleteDocument("yutong", "document", docKey);
		} catch (Exception e) {
			logger.error("删除索引出错docKey=" + docKey, e);
		}
	}

	public void finish(IndexContext ctx) throws Exception {
	}

	public void init(IndexContext ctx) throws Exception {
	}

	public static IndexResBean createFileByDesign(IndexBean ib, String index) {
		ib.getFileName();
		ib.getAttCreateTime();
		ib.getAttCreator();
		ib.getDocKey();
		return null;
	}

	private static IndexField createIndexField() {
		return null;
	}

	/**
	 * Builds an index entry for the given index name whose type is the matched model name. Fields
	 * come from that model's search config, with the configured property as alias and the
	 * configured getter. With no matching model, the type stays unset and the field list is empty.
	 */
	public static IndexResBean createDocByDesign(IndexBean ib, String index)
			throws Exception {
		IndexResBean irb = new IndexResBean(ib.getBaseModel());
		irb.setIndex(index);
		IndexSchema schema = new IndexSchema();
		schema.setIndex(index);
		List<IndexField> fieldList = new ArrayList<IndexField>();
		SysConfigs sysCfg = SysConfigs.getInstance();
		Map<String, SysCfgFtSearch> ftSearchs = sysCfg.getFtSearchs();
		SysCfgFtSearch ftSearch = null;
		for (Iterator iter = ftSearchs.keySet().iterator(); iter.hasNext();) {
			String modelName = (String) iter.next();
			// Matches on the class name of the base model, while addDocument matches on the bean's
			// model name.
			if (modelName.equals(ModelUtil.getModelClassName(ib.getBaseModel()))) {
				irb.setType(modelName);
				schema.setType(modelName);
				ftSearch = ftSearchs.get(modelName);
				List fields = ftSearch.getLuceneFields();
				SysCfgFtSearchField field = null;
				for (int i = 0; i < fields.size(); i++) {
					field = (SysCfgFtSearchField) fields.get(i);
					IndexField indexField = new IndexField();
					indexField.setName(field.getName());
					indexField.setAlias(field.getProperty());
					indexField.setStored((short) 1);
					if ("keyword".equalsIgnoreCase(field.getType())) {
						indexField.setIndexed((short) 2);
					} else {
						indexField.setIndexed((short) 1);
					}
					indexField.setGetter(field.getPropertyValueGetter());
					indexField.setType("string");
					fieldList.add(indexField);
				}
				break;
			}
		}
		// The id field is set whether or not a model matched.
		schema.setId("fdId");
		schema.setFields(fieldList);
		irb.setSchema(schema);
		return irb;
	}

	public IndexerService getIndexerService() {
		return indexerService;
	}

	/**
	 * Must be injected before addDocument or any delete, since all of them call it.
	 */
	public void setIndexerService(IndexerService indexerService) {
		this.indexerService = indexerService;
	}

	public IndexSchemaDao getIsDao() {
		return isDao;
	}

	public void setIsDao(IndexSchemaDao isDao) {
		this.isDao = isDao;
	}
}

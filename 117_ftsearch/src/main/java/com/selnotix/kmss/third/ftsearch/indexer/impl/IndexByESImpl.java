/*
 * Feeds documents from the full-text index pipeline into an IndexerService. addDocument picks an
 * Indexer for the bean's index type, fills it from the IndexBean and context, then hands it to the
 * service, while deletes go to the service under the configured index and type. createDocByDesign
 * separately builds an IndexResBean and its schema from the global full-text search configuration
 * for the bean's model class. The index, type and indexerService fields must be set before adds or
 * deletes are called.
 */
package com.selnotix.kmss.third.ftsearch.indexer.impl;

import com.selnotix.kmss.sys.config.design.SysCfgFtSearch;
import com.selnotix.kmss.sys.config.design.SysCfgFtSearchField;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.ftsearch.config.LksField;
import com.selnotix.kmss.sys.ftsearch.index.IndexBean;
import com.selnotix.kmss.sys.ftsearch.index.IndexContext;
import com.selnotix.kmss.sys.ftsearch.index.Indexer;
import com.selnotix.kmss.sys.ftsearch.index.IndexerFactory;
import com.selnotix.kmss.sys.ftsearch.interfaces.IIndexEngine;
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

public class IndexByESImpl implements IIndexEngine {
	private static final Log logger = LogFactory
			.getLog(IndexByESImpl.class);

	/**
	 * Index name, together with type below, is passed with every delete made by this engine.
	 */
	private String index;

	private String type;

	private IndexerService indexerService;

	private IndexSchemaDao isDao;

	/**
	 * The map may hold "attColl" (bean indexing only) and "LksField" (whenever an indexer is
	 * found). When no indexer fits the stream type, the map comes back empty and nothing is
	 * indexed.
	 */
	@Override
	public Map addDocument(IndexContext ctx, IndexBean ib) throws Exception {
		Map reMap = new HashMap();
		Indexer indexer = null;
		if ("com.selnotix.kmss.sys.ftsearch.index.javaobject.BeanIndexer"
				.equals(ib.getIndexType())) {
			// Bean indexing is set up and asked for its populated fields here, before the shared
			// steps below call setUp and setObjectToIndex again.
			indexer = (Indexer) Class.forName(ib.getIndexType()).newInstance();
			// The file-specific context is preferred, with the general one used when it is null.
			indexer.setUp(ctx.getFileLc() == null ? ctx.getLc() : ctx
					.getFileLc());
			indexer.setObjectToIndex(ib.getBaseModel());
			indexer.setPropertyXml(ib.getPropertyXml());
			indexer.setExtendDataXML(ib.getExtendDataXML());
			if (StringUtil.isNotNull(ib.getOfficeContent())) {
				indexer.setOfficeContent(ib.getOfficeContent());
			}
			if (StringUtil.isNotNull(ib.getAnswerContent())) {
				indexer.setAnswerContent(ib.getAnswerContent());
			}
			indexer.setModelName(ib.getModelName());
			Collection coll = indexer.getPopulatedLksFields();
			reMap.put("attColl", coll);
		} else if ("com.selnotix.kmss.sys.ftsearch.index.txt.TXTIndexer"
				.equals(ib.getIndexType())) {
			indexer = (Indexer) Class.forName(ib.getIndexType()).newInstance();
			indexer.setFileNameField(ib.getFileNameField());
			indexer.setFileName(ib.getFileName());
			indexer.setMimeType(ib.getMimeType());
			indexer.setCategoryField(ib.getCategoryField());
			indexer.setAttCreator(ib.getAttCreator());
			indexer.setAttCreateTime(ib.getAttCreateTime());
		} else if ("application/acad".equals(ib.getIndexType())) {
			// CAD files are read from their path when one is given, otherwise from the stream.
			String pathString = ib.getFilePath();
			if (StringUtil.isNotNull(pathString)) {
				indexer = IndexerFactory.getIndexer(ib.getFilePath(), ib
						.getIndexType(), ctx.getLc());
			} else {
				indexer = IndexerFactory.getIndexer(ib.getStreamToIndex(), ib
						.getIndexType(), ctx.getLc());
			}
			indexer.setFileNameField(ib.getFileNameField());
			indexer.setFileName(ib.getFileName());
			indexer.setMimeType(ib.getMimeType());
			indexer.setCategoryField(ib.getCategoryField());
			indexer.setAttCreator(ib.getAttCreator());
			indexer.setAttCreateTime(ib.getAttCreateTime());
		} else {
			indexer = IndexerFactory.getIndexer(ib.getStreamToIndex(), ib
					.getIndexType(), ctx.getLc());
			// No indexer matches this stream type, so only a warning is logged and the shared
			// block below is skipped.
			if (indexer == null) {
				logger
						.warn(ib.getDocKey()
								+ "====附件类型找不到合适的indexer抓取====");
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
			// Group authority is passed on only when it is non-empty; otherwise this call does not
			// set it on the indexer.
			if(StringUtil.isNotNull(ib.getGroupAthority())){
				indexer.setGroupAuthority(ib.getGroupAthority());
			}
			indexer.setBaseModel(ib.getBaseModel());
			indexer.setDocKey(ib.getDocKey());
			indexer.setLinkStr(ib.getLinkStr());
			indexer.setModelName(ib.getModelName());
			indexer.setUp(ctx.getFileLc() == null ? ctx.getLc() : ctx
					.getFileLc());
			indexer.setObjectToIndex(ib.getBaseModel());
			// The indexer is sent to the service only after docKey, model, link and context are
			// all set on it.
			indexerService.addDocument(indexer);
			LksField lf = indexer.getCategoryField();
			reMap.put("LksField", lf);
		}
		return reMap;
	}

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public void deleteDocument(IndexContext ctx, String docKey)
			throws Exception {
		// The context is not used; the delete targets the index and type held by this engine.
		indexerService.deleteDocument(index, type, docKey);
	}

	/**
	 * This engine keeps no delete markers: the document under docKey is removed.
	 */
	@Override
	public void addDelDocument(String docKey) {
		try {
			// Failures are logged and swallowed, so callers never get an exception from this
			// method.
			indexerService.deleteDocument(index, type, docKey);
		} catch (Exception e) {
			logger.error("删除索引出错docKey=" + docKey, e);
		}
	}

	@Override
	public void finish(IndexContext ctx) throws Exception {

	}

	@Override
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

	public static IndexResBean createDocByDesign(IndexBean ib, String index)
			throws Exception {
		// The resulting document carries the given index. Its type and fields come from the first
		// configuration entry whose key equals the model's class name. With no match, the type
		// stays unset and the field list is empty.
		IndexResBean irb = new IndexResBean(ib.getBaseModel());
		irb.setIndex(index);
		IndexSchema schema = new IndexSchema();
		schema.setIndex(index);
		List<IndexField> fieldList = new ArrayList<IndexField>();
		// 全局变量配置信息类
		SysConfigs sysCfg = SysConfigs.getInstance();
		Map ftSearchs = sysCfg.getFtSearchs();
		SysCfgFtSearch ftSearch = null;
		Iterator iter = ftSearchs.keySet().iterator();
		while (iter.hasNext()) {
			String modelName = (String) iter.next();

			if (modelName.equals(ModelUtil.getModelClassName(ib.getBaseModel()))) {
				irb.setType(modelName);
				schema.setType(modelName);
				ftSearch = (SysCfgFtSearch) ftSearchs.get(modelName);
				// 需要建索引的领域对象字段
				List fields = ftSearch.getLuceneFields();
				SysCfgFtSearchField field = null;
				for (int i = 0; i < fields.size(); i++) {
					field = (SysCfgFtSearchField) fields.get(i);
					IndexField indexField = new IndexField();
					indexField.setName(field.getName());
					indexField.setAlias(field.getProperty());
					// Every configured field is stored. Keyword fields get indexed code 2 and all
					// others get 1, and every field is typed "string".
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

		// The schema id is always the fdId property.
		schema.setId("fdId");
		schema.setFields(fieldList);
		irb.setSchema(schema);
		return irb;
	}

	public IndexerService getIndexerService() {
		return indexerService;
	}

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

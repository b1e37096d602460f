package com.selnotix.kmss.third.ftsearch.indexer;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.ftsearch.index.Indexer;
import com.selnotix.kmss.third.ftsearch.OneSearchException;
import com.selnotix.kmss.third.ftsearch.bean.IndexResBean;
import com.selnotix.kmss.third.ftsearch.schema.IndexSchema;

/**
 * Manages index schemas and documents. A document is addressed by index name, type and docKey.
 */
public interface IndexerService {
	/**
	 * 新增Index Schema
	 * 
	 * @param schema
	 * @throws OneSearchException
	 */
	public void addIndexSchema(IndexSchema schema) throws OneSearchException;

	public IndexSchema getIndexSchema(IndexSchema is)
			throws OneSearchException;

	public void addIndexSchemaField(IndexSchema schema)
			throws OneSearchException;
	
	public void deleteIndexSchema(IndexSchema schema)
			throws OneSearchException;
	/**
	 * Overloads take a ready Indexer, a model, or a prepared IndexResBean. The first two may throw
	 * any Exception, not only OneSearchException.
	 */
	public void addDocument(Indexer doc)
			throws Exception;
	
	public void addDocument(IBaseModel bm) throws Exception;
	/**
	 * 新增一个Doc
	 * 
	 * @param doc
	 * 
	 * @throws OneSearchException
	 */
	public void addDocument(IndexResBean doc) throws OneSearchException;

	/**
	 * 更新Document的某字段
	 * 
	 * @param doc
	 * @param fieldName
	 * @throws OneSearchException
	 */
	public void updateDocumentField(IndexResBean doc, String fieldName)
			throws OneSearchException;

	/**
	 * 更新一个Doc（所有字段）
	 * 
	 * @param doc
	 * @throws OneSearchException
	 */
	public void replaceDocument(IndexResBean doc) throws OneSearchException;

	/**
	 * 删除一个Doc
	 * 
	 * @param index
	 * @param type
	 * @param docKey
	 * @throws OneSearchException 
	 */
	public void deleteDocument(String index, String type, String docKey) throws OneSearchException;
	
	/**
	 * 判断文档是否存在
	 * @param index
	 * @param type
	 * @param docKey
	 * @return
	 */
	public boolean isDocumentExists(String index, String type, String docKey) ;
}

package com.selnotix.kmss.sys.ftsearch.interfaces;

import com.selnotix.kmss.sys.ftsearch.index.IndexBean;
import com.selnotix.kmss.sys.ftsearch.index.IndexContext;

import java.util.Map;

/**
 * 索引生成引擎，可根据引擎类型创建不同的索引生成对象
 * 
 */
public interface IIndexEngine {

	/**
	 * 删除索引文件中某个单位时对应的索引文档
	 * 
	 * @param node
	 *            索引时的综合信息
	 * @param docKey
	 *            单位的ID
	 * @exception Exception
	 *                索引生成中的异常
	 */
	void deleteDocument(IndexContext node, String docKey) throws Exception;

	/**
	 * 创建索引文档
	 * 
	 * @param node
	 *            索引生成时的综合信息
	 * @param bean
	 *            索引生成过程中的中间数据存储结构
	 * @return 用于产生索引的资源对象(Connection,IndexReader,IndexWriter)
	 * @exception Exception
	 *                索引过程中的异常
	 */
	Map addDocument(IndexContext node, IndexBean bean) throws Exception;

	/**
	 * 引擎初始化工作
	 * 
	 * @param node
	 *            索引生成时的综合信息
	 * @exception Exception
	 *                索引过程中的异常
	 */
	void init(IndexContext node) throws Exception;

	/**
	 * 引擎结束工作
	 * 
	 * @param node
	 *            索引生成时的综合信息
	 * @exception Exception
	 *                索引过程中的异常
	 */
	void finish(IndexContext node) throws Exception;
	
	/**
	 * 标记删除索引信息
	 * 
	 * @param docKey
	 */
	void addDelDocument(String docKey);
}

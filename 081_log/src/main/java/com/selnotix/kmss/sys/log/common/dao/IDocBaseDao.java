/*
 * Declares the data-access contract for documents of a BaseDoc subtype. It covers lookups by id or
 * id list with optional field include or exclude lists, single and batch add, update and delete,
 * and paged searches that return PageLogExtend. Each write method has a Refresh-suffixed twin that
 * takes the same parameters.
 */
package com.selnotix.kmss.sys.log.common.dao;

import com.selnotix.kmss.sys.log.common.PageLogExtend;
import com.selnotix.kmss.sys.log.common.model.BaseDoc;
import com.selnotix.kmss.sys.log.util.F;
import com.selnotix.kmss.sys.log.util.elastic.SearchSourceBuilders;

import java.util.List;

public interface IDocBaseDao<T extends BaseDoc> {
	
	public T findById(String id, String type);
	public List<T> findByIds(String id, List<String> ids);
	
	// 多ID单/多个字段
	public List<T> findByIdsExcFields(String id, List<String> ids, String... fields);
	public List<T> findByIdsIncFields(String id, List<String> ids, String... fields);
	/**
	 * Takes both include and exclude arrays, whereas the varargs overloads take only one of the
	 * two.
	 */
	public List<T> findByIdsIncFields(String id, List<String> ids, String[] includes, String[] excludes);
	
	public Boolean add(String id, T doc);
	public Boolean addRefresh(String id, T doc);
	
	/**
	 * Batch forms without an id argument return a three-part result of a Boolean and two string
	 * lists instead of a plain Boolean.
	 */
	public F.T3<Boolean, List<String>, List<String>> addBatch(List<T> docs);
	public F.T3<Boolean, List<String>, List<String>> addBatchRefresh(List<T> docs);
	
	public Boolean addBatch(String id ,List<T> docs);
	public Boolean addBatchRefresh(String id ,List<T> docs);
	
	public F.T3<Boolean, List<String>, List<String>> updateBatch(List<T> docs);
	public F.T3<Boolean, List<String>, List<String>> updateBatchRefresh(List<T> docs);
	
	public Boolean update(String id, T doc);
	public Boolean updateRefresh(String id, T doc);
	
	public Boolean updateBatch(String id, List<T> docs);
	public Boolean updateBatchRefresh(String id, List<T> docs);
	
	public Boolean delete(String id, String type);
	public Boolean deleteRefresh(String id, String type);
	
	@Deprecated
	public PageLogExtend search(String type, SearchSourceBuilders builder);
	public PageLogExtend search(SearchSourceBuilders builder);
	
	public PageLogExtend searchJSONArray(String type, String query, Integer pageno, Integer rowsize);
	public PageLogExtend search(String type, String query, Integer pageno, Integer rowsize);
	public PageLogExtend searchIndexs(List<String> indexs, String query, Integer pageno, Integer rowsize);

	public String getType();

	String getIndexByData(T vo);

}

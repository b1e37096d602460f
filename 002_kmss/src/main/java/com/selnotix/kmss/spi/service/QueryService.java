package com.selnotix.kmss.spi.service;

import com.selnotix.kmss.spi.query.CriteriaQuery;
import com.sunbor.web.tag.Page;

import java.util.List;

/**
 * Query entry point driven by a CriteriaQuery; the same criteria can yield a page, a total count
 * or a plain list.
 */
public interface QueryService {

	/**
	 * 根据条件查询分页列表
	 * 
	 * @param cq
	 *            查询条件对象
	 * @return 分页对象实例
	 * @throws Exception
	 */
	Page searchPage(CriteriaQuery cq) throws Exception;

	/**
	 * 返回查询并集计的总数
	 * 
	 * @param cq
	 * @return
	 * @throws Exception
	 */
	long searchCount(CriteriaQuery cq) throws Exception;

	/**
	 * 根据查询条件返回查询列表
	 * 
	 * @param cq
	 * @return
	 * @throws Exception
	 */
	List searchList(CriteriaQuery cq) throws Exception;

}

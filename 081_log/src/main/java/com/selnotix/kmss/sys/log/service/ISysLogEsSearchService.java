package com.selnotix.kmss.sys.log.service;

import com.selnotix.kmss.sys.log.util.elastic.SearchSourceBuilders;
import com.sunbor.web.tag.Page;

import java.util.Date;

/**
 * 基于ES的统一搜索接口定义
 */
public interface ISysLogEsSearchService {

	/**
	 * 默认的搜索条件
	 *
	 * @param searchSourceBuilders 搜索条件实体类
	 */
	Page search(SearchSourceBuilders searchSourceBuilders);

	/**
	 * 获取默认的索引库名称
	 *
	 * @param date 指定的时间，用于生成索引名
	 * @return
	 */
	String getSearchIndex(Date date);
}

package com.selnotix.kmss.sys.log.service;

import com.selnotix.kmss.sys.log.util.elastic.SearchSourceBuilders;
import com.sunbor.web.tag.Page;

import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang.time.DateUtils;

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

	/**
	 * The indexes of each month from the begin time's to the end time's, joined with ","
	 */
	default String getSearchIndex(Date begin, Date end) {
		String index = getSearchIndex(begin);
		for (Date month = DateUtils.addMonths(DateUtils.truncate(begin, Calendar.MONTH), 1); !month.after(end); month = DateUtils.addMonths(month, 1)) {
			index += "," + getSearchIndex(month);
		}
		return index;
	}
}

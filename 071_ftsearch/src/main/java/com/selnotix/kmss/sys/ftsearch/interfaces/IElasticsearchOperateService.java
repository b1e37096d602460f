package com.selnotix.kmss.sys.ftsearch.interfaces;

import java.util.Date;
import java.util.List;

/**
 * 索引数据删除
 * 
 */
public interface IElasticsearchOperateService {

	/**
	 * 删除类型数据
	 *
	 * @param types
	 *          要删除的索引对象列表
	 */
	void deleteIndex(List<String> types);

	/**
	 * 删除某个日期的数据
	 *
	 * @param type
	 *          类型名称
	 * @param begin
	 *          开始时间
	 * @param end
	 *          结束时间
	 */
	void deleteIndex(String type, Date begin, Date end);

	/**
	 * 删除某个日期范围的数据
	 *
	 * @param types
	 *          要删除的索引对象列表
	 * @param begin
	 *          开始时间
	 * @param end
	 *          结束时间
	 */
	void deleteIndex(List<String> types, Date begin, Date end);
}

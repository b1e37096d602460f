package com.selnotix.kmss.plugins.interfaces;

import java.util.List;

/**
 * 定义搜索条目，查看更多界面的一个条目对应此接口实现的一条配置
 */
public interface ISearchEntry {

	/**
	 * 获取搜索条目的标题文字。查看更多页面各条目的标题内容
	 */
	public String getTitle();

	/**
	 * @return 此搜索条目需要显示给用户的搜索条件列表
	 */
	public List getConditions();

}

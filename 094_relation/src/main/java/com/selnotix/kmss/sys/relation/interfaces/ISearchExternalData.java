package com.selnotix.kmss.sys.relation.interfaces;

/**
 * 实现该接口的搜索业务bean
 */
public interface ISearchExternalData {

	/**
	 * 从业务bean中获取数据并转化成标准格式
	 * 
	 * @param searchCondition
	 * @return
	 * @throws Exception
	 */
	public SearchResults getDataList(SearchCondition searchCondition)
			throws Exception;

}

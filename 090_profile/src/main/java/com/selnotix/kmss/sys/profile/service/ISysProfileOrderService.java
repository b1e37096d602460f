package com.selnotix.kmss.sys.profile.service;

/**
 * 导出排序字段
 *
 */
public interface ISysProfileOrderService {
	
	/**
	 * 更新排序字段
	 * 
	 * @param propertyName 属性名
	 * @param fdOrderProperty 排序方式
	 * @param idType 元素类型
	 * @return 
	 * @throws Exception
	 */
	public int updateOrderNum(String propertyName, String fdOrderProperty, String idType) throws Exception;

}

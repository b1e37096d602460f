package com.selnotix.kmss.km.keydata.synchro.interfaces;

/**
 * 主数据同步过来后创建，更新接口
 */
public interface IKeydataSyncHandleService {

	/**
	 * 创建对象
	 *
	 * @param keydata
	 * @throws Exception
	 */
	public void add(CommonKeydata keydata) throws Exception;

	/**
	 * 更新对象
	 *
	 * @param keydata
	 * @throws Exception
	 */
	public void update(CommonKeydata keydata) throws Exception;

}

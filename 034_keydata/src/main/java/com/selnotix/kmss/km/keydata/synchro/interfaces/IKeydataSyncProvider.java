package com.selnotix.kmss.km.keydata.synchro.interfaces;

import java.util.Date;
import java.util.List;

/**
 * 主数据接口，提供定时获取更新主数据的接口
 *
 * @param <T>
 */
public interface IKeydataSyncProvider<T extends CommonKeydata> {

	/**
	 * 获取指定日期之后更新的数据集合
	 *
	 * @param updateTime
	 * @return
	 * @throws Exception
	 */
	public List<T> getUpdatedDatas(Date updateTime) throws Exception;

	/**
	 * 获取所有目前可用的数据ID集（主要用来判断一些废弃的数据不在对应的源头的可用数据列表中）
	 *
	 * @return
	 * @throws Exception
	 */
	public List<String> getAllAvailableDataIds() throws Exception;

}

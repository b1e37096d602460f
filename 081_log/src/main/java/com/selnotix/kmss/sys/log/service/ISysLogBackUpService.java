package com.selnotix.kmss.sys.log.service;

import com.selnotix.kmss.sys.log.util.F;

import java.util.List;

/**
 * 上报服务性能日志备份
 */
public interface ISysLogBackUpService {

	/**
	 * 备份指定月份的日志数据,也就是索引数据
	 * 
	 * @param startMonth
	 *            开始月份
	 * @param endMonth
	 *            结束月份
	 */
	F.Tuple<Boolean, String> backIndexData(Integer startMonth,
			Integer endMonth);

	/**
	 * 删除指定月份的日志数据，包括所有的索引数据和快照数据
	 * 
	 * @param startMonth
	 *            开始月份
	 * @param endMonth
	 *            结束月份
	 */
	F.Tuple<Boolean, String> deleteIndexData(Integer startMonth,
			Integer endMonth);

	/**
	 * 执行恢复下的快照索引日志数据
	 * 
	 * @param snapShotName
	 *            快照名称
	 */
	F.Tuple<Boolean, String> recoverIndexData(String snapShotName);

	/**
	 * 监控指定快照备份进度
	 * 
	 * @param snapShotName
	 *            快照名称
	 */
	F.T3<Boolean, Double, String> monitorBackSnap(String snapShotName);

	/**
	 * 监控恢复快照备份进度
	 * 
	 * @param snapShotName
	 *            快照名称
	 */
	F.T3<Boolean, Double, String> monitorRecoverySnap(String snapShotName);

	/**
	 * 获取已存在的有效月份
	 * 
	 * @return
	 */
	List<Integer> getExistMonth(Integer year);

	/**
	 * 删除过期的快照
	 */
	void clearExpireSnapShot();

	/**
	 * 删除指定的快照
	 */
	Boolean deleteSnapShot(String snapShotName);
}

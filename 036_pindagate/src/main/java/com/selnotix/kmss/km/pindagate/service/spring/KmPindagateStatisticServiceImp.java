/*
 * Reads one survey statistic record in its own new transaction.
 */
package com.selnotix.kmss.km.pindagate.service.spring;

import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.pindagate.dao.IKmPindagateStatisticDao;
import com.selnotix.kmss.km.pindagate.model.KmPindagateStatistic;
import com.selnotix.kmss.km.pindagate.service.IKmPindagateStatisticService;
import com.selnotix.kmss.util.TransactionUtils;

import org.springframework.transaction.TransactionStatus;

/**
 * 问卷调查统计的增删改查方法实现类
 */
public class KmPindagateStatisticServiceImp extends BaseServiceImp
		implements IKmPindagateStatisticService {

	/**
	 * The DAO read runs in a fresh transaction that is committed before returning, and isLock is
	 * passed through to the DAO. Any failure rolls the transaction back and is rethrown as a
	 * KmssRuntimeException.
	 */
	@Override
	public IBaseModel getKmPindagateStatistic(String fdId, boolean isLock) {
		TransactionStatus status = null;
		IBaseModel model = null;
		try {
			status = TransactionUtils.beginNewTransaction();
			model = ((IKmPindagateStatisticDao) this.getBaseDao()).getKmPindagateStatistic(fdId, isLock);
			if (model != null) {
				// 在事务内读取统计内容
				KmPindagateStatistic stat = (KmPindagateStatistic) model;
				// Calling the getter here means a lazily loaded value is fetched while the
				// transaction is still open, not after the commit.
				stat.getFdStatistic();
			}
			TransactionUtils.commit(status);
			return model;
		} catch (Exception e) {
			if (status != null) {
				TransactionUtils.rollback(status);
			}
			throw new KmssRuntimeException(e);
		}
	}
}

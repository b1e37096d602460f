/*
 * Fills every statistic row whose fdStatisticScore is null with the string "{}" in one bulk HQL
 * update. After that, the matching checker's null count drops to zero.
 */
package com.selnotix.kmss.km.pindagate.transfer;

import com.selnotix.kmss.km.pindagate.service.IKmPindagateStatisticService;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferResult;
import com.selnotix.kmss.util.SpringBeanUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;

/**
 * 迁移工具-平均分统计计算转换器
 * 
 *
 */
public class KmPindagateStatisticTransferTask implements ISysAdminTransferTask {

	protected final Log logger = LogFactory.getLog(this.getClass());

	@Override
	public SysAdminTransferResult run(SysAdminTransferContext sysAdminTransferContext) {

        IKmPindagateStatisticService kmPindagateStatisticService=
                (IKmPindagateStatisticService) SpringBeanUtil.getBean("kmPindagateStatisticService");    
		try {
	
			String hql = "UPDATE KmPindagateStatistic SET fdStatisticScore=:score where fdStatisticScore is null";			
			Query query = kmPindagateStatisticService.getBaseDao().getHibernateSession().createQuery(hql);
			// The literal "{}" is stored as the score. The where clause leaves rows that already
			// have a score alone, so a rerun changes nothing already filled.
			query.setParameter("score", "{}");
			query.executeUpdate();
		} catch (Exception e) {
			logger.error("检查平均分是否为空异常", e);
			// The error is rethrown wrapped, so the transfer run fails instead of returning OK.
			throw new RuntimeException(e);
		}
		
		return SysAdminTransferResult.OK;
	}
}

/*
 * Reports whether the average-score migration still has work. It counts statistic rows whose
 * fdStatisticScore is null, looks up the transfer task record by the context's UUID, and returns
 * TASK_STATUS_RUNED only when that task has status 1 and the count is zero. Every other outcome,
 * including an error, yields TASK_STATUS_NOT_RUNED.
 */
package com.selnotix.kmss.km.pindagate.transfer;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.km.pindagate.service.IKmPindagateStatisticService;
import com.selnotix.kmss.sys.admin.transfer.model.SysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferChecker;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTaskService;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckResult;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;

/**
 * 迁移工具-平均分统计计算转换检查器
 * 
 *
 */
public class KmPindagateStatisticTransferChecker implements ISysAdminTransferChecker{

	protected final Log logger = LogFactory.getLog(this.getClass());
	
	@Override
	public SysAdminTransferCheckResult check(SysAdminTransferCheckContext sysAdminTransferCheckContext) {
        ISysAdminTransferTaskService sysAdminTransferTaskService = 
        		(ISysAdminTransferTaskService) SpringBeanUtil.getBean("sysAdminTransferTaskService");
        IKmPindagateStatisticService kmPindagateStatisticService=
                (IKmPindagateStatisticService) SpringBeanUtil.getBean("kmPindagateStatisticService");     
        
        String hql = "select count(*) from KmPindagateStatistic where fdStatisticScore is null";
        
		try {
			Query q = kmPindagateStatisticService.getBaseDao().getHibernateSession().createQuery(hql);
			// count(*) gives a Long, and zero means no statistic row is left unfilled.
			Long count = (Long)q.uniqueResult();
			
			//判断迁移任务是否已执行且已无待处理数据
			String uuid = sysAdminTransferCheckContext.getUUID();
			List list = new ArrayList();
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock("sysAdminTransferTask.fdUuid=:fdUuid");
			hqlInfo.setParameter("fdUuid", uuid);
			list = sysAdminTransferTaskService.getBaseDao().findList(hqlInfo);
			// With no task record for the UUID, the checker falls through to NOT_RUNED.
			if (list.size() > 0){
				SysAdminTransferTask sysAdminTransferTask = (SysAdminTransferTask)list.get(0);
				// Both conditions must hold: status 1 with 3 null scores still returns NOT_RUNED,
				// and so does a count of 0 with any other status.
				if (sysAdminTransferTask.getFdStatus() == 1 && 0 == count){
					return SysAdminTransferCheckResult.TASK_STATUS_RUNED;
				}
			}
		} catch (Exception e) {
			// A failed query is logged and treated as not run, so the check itself never throws.
			logger.error("检查平均分是否为空异常", e);
		}
		
		return SysAdminTransferCheckResult.TASK_STATUS_NOT_RUNED;
		
	}

}

/*
 * Reports whether the survey migration still has work. It counts KmPindagateMain rows with a null
 * fdLastStatNum, finds the transfer task record by the context's UUID, and returns
 * TASK_STATUS_RUNED only when that record has status 1 and the count is zero. Any other result,
 * including an exception, gives TASK_STATUS_NOT_RUNED.
 */
package com.selnotix.kmss.km.pindagate.transfer;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.km.pindagate.service.IKmPindagateMainService;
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
 * 迁移工具-调查管理转换检查器
 * 
 *
 */
public class KmPindagateTransferChecker implements ISysAdminTransferChecker{

	protected final Log logger = LogFactory.getLog(this.getClass());
	
	@Override
	public SysAdminTransferCheckResult check(SysAdminTransferCheckContext sysAdminTransferCheckContext) {
        ISysAdminTransferTaskService sysAdminTransferTaskService = 
        		(ISysAdminTransferTaskService) SpringBeanUtil.getBean("sysAdminTransferTaskService");
        IKmPindagateMainService kmPindagateMainService=
                (IKmPindagateMainService) SpringBeanUtil.getBean("kmPindagateMainService");     
        
        // A null fdLastStatNum marks a survey the transfer task has not filled yet.
        String hql = "select count(*) from KmPindagateMain where fdLastStatNum is null";
        
		try {
			Query q = kmPindagateMainService.getBaseDao().getHibernateSession().createQuery(hql);
			Long count = (Long)q.uniqueResult();
			
			//判断迁移任务是否已执行且已无待处理数据
			String uuid = sysAdminTransferCheckContext.getUUID();
			List list = new ArrayList();
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock("sysAdminTransferTask.fdUuid=:fdUuid");
			hqlInfo.setParameter("fdUuid", uuid);
			// Only the first matching record is checked; with none, the result is NOT_RUNED.
			list = sysAdminTransferTaskService.getBaseDao().findList(hqlInfo);
			if (list.size() > 0){
				SysAdminTransferTask sysAdminTransferTask = (SysAdminTransferTask)list.get(0);
				// For example, status 1 with 2 unfilled surveys gives NOT_RUNED.
				if (sysAdminTransferTask.getFdStatus() == 1 && 0 == count){
					return SysAdminTransferCheckResult.TASK_STATUS_RUNED;
				}
			}
		} catch (Exception e) {
			// Errors are logged and reported as not run rather than thrown.
			logger.error("检查调查管理是否为空异常", e);
		}
		
		return SysAdminTransferCheckResult.TASK_STATUS_NOT_RUNED;
		
	}

}

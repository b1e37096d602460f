/*
 * Reports the delete-flag migration as not run while any SysTagMainRelation has a null
 * docIsDelete, and as run otherwise. The relation service is fetched lazily from Spring.
 */
package com.selnotix.kmss.sys.tag.transfer;

import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferChecker;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckResult;
import com.selnotix.kmss.sys.tag.service.ISysTagMainRelationService;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 标签删除标记检测
 * 
 */
public class SysTagGetTagListTransferChecker implements ISysAdminTransferChecker {
	protected final Log logger = LogFactory.getLog(getClass());
	private ISysTagMainRelationService sysTagMainRelationService = null;

	public ISysTagMainRelationService getSysTagMainRelationService() {
		if(sysTagMainRelationService==null){
			// Fetched from the Spring context on the first call and cached in the field
			// afterwards.
			sysTagMainRelationService =(ISysTagMainRelationService)SpringBeanUtil.getBean("sysTagMainRelationService");
		}
		return sysTagMainRelationService;
	}
	
	@Override
	public SysAdminTransferCheckResult check(SysAdminTransferCheckContext sysAdminTransferCheckContext) {
		try {
			Boolean isNeedTransfer = false;
			String sql = "FROM SysTagMainRelation r WHERE r.docIsDelete is null";
			// Loads all matching relations, but only whether the list is empty is used.
			List list = getSysTagMainRelationService().getBaseDao().getHibernateTemplate().find(sql);
			if(list.size()>0){
				isNeedTransfer = true;
			}else{
				isNeedTransfer = false;
			}
			if(isNeedTransfer){
				return SysAdminTransferCheckResult.TASK_STATUS_NOT_RUNED;
			}
			
		} catch (Exception e) {
			// Errors are only logged, and the method then falls through to reporting the task as
			// run.
			logger.error(e);
		}
		return SysAdminTransferCheckResult.TASK_STATUS_RUNED;
	}
}

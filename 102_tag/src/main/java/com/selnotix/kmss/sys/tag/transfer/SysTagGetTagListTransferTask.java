/*
 * Fills in the delete flag on tag relations. It issues one bulk HQL update that sets docIsDelete
 * to 0 on relations that have no flag, which is the state the matching checker looks for.
 */
package com.selnotix.kmss.sys.tag.transfer;

import com.selnotix.kmss.sys.admin.transfer.constant.ISysAdminTransferConstant;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferResult;
import com.selnotix.kmss.sys.tag.service.ISysTagMainRelationService;
import com.selnotix.kmss.util.SpringBeanUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

/**
 * 标签删除标记迁移
 * 
 */
public class SysTagGetTagListTransferTask implements ISysAdminTransferTask {

	protected final Log logger = LogFactory.getLog(getClass());
	
	@Override
	public SysAdminTransferResult run(
			SysAdminTransferContext sysAdminTransferContext) {
		ISysTagMainRelationService sysTagMainService = 
			(ISysTagMainRelationService)SpringBeanUtil.getBean("sysTagMainRelationService");
		
        try{
        	// The update goes through the relation service's current Hibernate session as one
        	// statement, without loading the entities.
        	Session session = sysTagMainService.getBaseDao().getHibernateSession();
        	
			String hql = "UPDATE SysTagMainRelation r set r.docIsDelete = 0 WHERE r.docIsDelete = null";
			session.createQuery(hql).executeUpdate();
				
        }catch(Exception e){
        	// On failure the result carries the error constant and a message in place of OK.
        	logger.error(e);
        	return new SysAdminTransferResult(
    				ISysAdminTransferConstant.TASK_RESULT_ERROR, "标签删除标记迁移错误");
        }
		return SysAdminTransferResult.OK;
	}

}

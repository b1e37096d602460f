/*
 * Decides whether the tag multi-category migration still has to run. It reports not-run in two
 * cases: the legacy single-category column exists on sys_tag_tags and the table has rows, or any
 * tag still has private flag 2. Otherwise it reports run. The Hibernate session for both queries
 * comes from the lazily fetched tag service.
 */
package com.selnotix.kmss.sys.tag.transfer;

import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferChecker;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckResult;
import com.selnotix.kmss.sys.tag.service.ISysTagTagsService;
import com.selnotix.kmss.util.DbUtils;
import com.selnotix.kmss.util.SpringBeanUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

/**
 * 标签多分类检测
 * 
 */
public class SysTagCategoryTransferChecker implements ISysAdminTransferChecker {
	protected final Log logger = LogFactory.getLog(getClass());
	private ISysTagTagsService sysTagTagsService = null;

	public ISysTagTagsService getSysTagTagsService() {
		if(sysTagTagsService==null){
			// Fetched from the Spring context on the first call and kept in the field for later
			// calls.
			sysTagTagsService =(ISysTagTagsService)SpringBeanUtil.getBean("sysTagTagsService");
		}
		return sysTagTagsService;
	}
	
	@Override
	public SysAdminTransferCheckResult check(SysAdminTransferCheckContext sysAdminTransferCheckContext) {
		try {
			// Without the legacy fd_category_id column there is nothing to copy, so the task
			// counts as done.
			if(!DbUtils.isExitTableInfo("sys_tag_tags", "fd_category_id")){
				return SysAdminTransferCheckResult.TASK_STATUS_RUNED;
			}
            Session session  = null;
            Boolean isNeedCategorys = false;
			Boolean isNeedPersonal = false;
			session = getSysTagTagsService().getBaseDao().getHibernateSession();
			Object count =null;
			try{
				String sql = "select count(*) from sys_tag_tags tag " +
						"	where tag.fd_category_id = '' or 1=1 ";
				count = session.createSQLQuery(sql).uniqueResult();
			}catch(Exception e){
				logger.debug("表sys_tag_tags不存在字段 fd_category_id,不用迁移");
			}
			
			if(count != null && Long.valueOf(count.toString())>0){
				isNeedCategorys=true;
			}
			String hql ="select count(*) " +
					" from com.selnotix.kmss.sys.tag.model.SysTagTags tags where tags.fdIsPrivate = 2";
			Object size = session.createQuery(hql).uniqueResult();
			// Tags still flagged 2 are those the task moves into the yellow-pages group.
			if(Long.valueOf(size.toString())>0){
				isNeedPersonal = true;
			}
			if(isNeedCategorys || isNeedPersonal){
				return SysAdminTransferCheckResult.TASK_STATUS_NOT_RUNED;
			}
			
		} catch (Exception e) {
			// Errors are only logged; the method then falls through to reporting the task as run.
			logger.error(e);
		}
		return SysAdminTransferCheckResult.TASK_STATUS_RUNED;
	}
}

/*
 * Gives each vote category that lacks a hierarchy ID one built from its own ID. run loads the
 * categories selected by getVoteHqlInfo, sets each one's hierarchy ID and saves it through the
 * base DAO. Any failure is logged and rethrown.
 */
package com.selnotix.kmss.km.vote.transfer;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.km.vote.model.KmVoteCategory;
import com.selnotix.kmss.km.vote.service.IKmVoteCategoryService;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferResult;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 迁移服务类
 * 
*/
public class KmVoteTransferTask implements ISysAdminTransferTask {

	protected final Log logger = LogFactory.getLog(getClass());

	/**
	 * 为没有层级ID的投票分类补充层级ID
	 */
	public SysAdminTransferResult run(SysAdminTransferContext context) {
		IKmVoteCategoryService kmVoteCategoryService = (IKmVoteCategoryService) SpringBeanUtil.getBean("kmVoteCategoryService");
		try {
			HQLInfo hqlInfo = getVoteHqlInfo();
			
			List<KmVoteCategory> findList = kmVoteCategoryService.findList(hqlInfo);
			int len = findList.size();
			
			for(int i=0; i<len; i++) {
				KmVoteCategory main = findList.get(i);
				
				// The ID is wrapped in x markers with no parent path added; for example, ID 42
				// gives x42x.
				main.setFdHierarchyId("x"+main.getFdId()+"x");
				kmVoteCategoryService.getBaseDao().update(main);
			}
		} catch (Exception e) {
			logger.error("执行旧数据迁移为空异常", e);
			// Because the exception is rethrown, run never returns OK after a failure, and the
			// error reaches the caller.
			throw new RuntimeException(e);
		}
		
		// OK is returned only when the lookup and every update have completed.
		return SysAdminTransferResult.OK;
	}
	
	private HQLInfo getVoteHqlInfo() {
		
		HQLInfo HqlInfo = new HQLInfo();
		
		// Null and the empty string both count as missing, so exactly these categories are
		// rewritten in run.
		HqlInfo.setWhereBlock(" kmVoteCategory.fdHierarchyId is null or kmVoteCategory.fdHierarchyId=''");
		
		return HqlInfo;
		
	}

}

/*
 * Copies each person's total score from kms_cko_per_score_sum into the integral service. Each
 * row's id is resolved to an organisation element, and its rounded score is passed to addScore
 * with 0 as the third argument. The first exception ends the loop and is only logged. The result
 * is therefore OK even when later rows were never processed.
 */
package com.selnotix.kmss.kms.integral.transfer;

import com.selnotix.kmss.kms.integral.service.IKmsIntegralOtherDetailService;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferResult;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * @Description:CKO积分迁移到KMS积分管理任务
 */
public class KmsIntegralTransferTask implements ISysAdminTransferTask {
	protected final Log logger = LogFactory.getLog(this.getClass());

	public SysAdminTransferResult run(SysAdminTransferContext sysAdminTransferContext) {
		IKmsIntegralOtherDetailService kmsIntegralOtherDetailService = (IKmsIntegralOtherDetailService)SpringBeanUtil.getBean("kmsIntegralOtherDetailService");
		ISysOrgCoreService sysOrgCoreService = (ISysOrgCoreService) SpringBeanUtil.getBean(
				"sysOrgCoreService");
		String sql = "select fd_scorer_id,fd_total_score from kms_cko_per_score_sum ";
		try{
			List<?> list = kmsIntegralOtherDetailService.getBaseDao().getHibernateSession()
					.createSQLQuery(sql).list();
			for(int i=0;i<list.size();i++){
				Object[] obj = (Object[])list.get(i);
				// The score column must come back as a Double. Math.round rounds half up, so 12.5
				// becomes 13 and 12.4 becomes 12.
				int score = (int) Math.round((Double)obj[1]);
				SysOrgElement person =  sysOrgCoreService
						.findByPrimaryKey(String.valueOf(obj[0]));
				kmsIntegralOtherDetailService.addScore(person, score, 0);
			}
		}catch(Exception e){
			logger.error("CKO积分迁移到KMS积分管理任务出现异常",e);
		}
		return SysAdminTransferResult.OK;
	}
}

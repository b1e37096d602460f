/*
 * Reports the state of the CKO-to-integral migration task. A config value integralTransferFlag of
 * "true" means the task has already run. Otherwise a row count of kms_cko_per_score_sum decides,
 * and any rows mean the task still has to run. An empty table, a count that cannot be read, or any
 * exception during the check all end in TASK_STATUS_NOT_READ.
 */
package com.selnotix.kmss.kms.integral.transfer;

import com.selnotix.kmss.kms.integral.model.KmsIntegralConfig;
import com.selnotix.kmss.kms.integral.service.IKmsIntegralOtherDetailService;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferChecker;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckResult;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;

/**
 * @Description:KMS检查任务
 */
public class KmsIntegralTransferChecker implements ISysAdminTransferChecker {
	protected final Log logger = LogFactory.getLog(this.getClass());

	public SysAdminTransferCheckResult check(SysAdminTransferCheckContext sysAdminTransferCheckContext) {
		IKmsIntegralOtherDetailService kmsIntegralOtherDetailService = (IKmsIntegralOtherDetailService)SpringBeanUtil.getBean("kmsIntegralOtherDetailService");
		
		try{
			KmsIntegralConfig kmsAppConfig = new KmsIntegralConfig(false);
			String integralTransferFlag = kmsAppConfig.get("integralTransferFlag");
			if(integralTransferFlag !=null && integralTransferFlag.equals("true")){//判断是否已执行
				return SysAdminTransferCheckResult.TASK_STATUS_RUNED;
			}else{//判断是否有待迁移的数据
				String sql = "select count(*) from kms_cko_per_score_sum";
				Query q = kmsIntegralOtherDetailService.getBaseDao().getHibernateSession()
						.createSQLQuery(sql);
				List list = q.list();
				// The count is read through toString, so whatever numeric type the driver returns
				// for count(*) still parses. An empty result list throws, and the catch turns that
				// into TASK_STATUS_NOT_READ.
				if (list != null && Long.valueOf(list.get(0).toString()) > 0) {
					return SysAdminTransferCheckResult.TASK_STATUS_NOT_RUNED;
				}
			}

		}catch(Exception e){
			return SysAdminTransferCheckResult.TASK_STATUS_NOT_READ;
		}

		return SysAdminTransferCheckResult.TASK_STATUS_NOT_READ;
	}

}

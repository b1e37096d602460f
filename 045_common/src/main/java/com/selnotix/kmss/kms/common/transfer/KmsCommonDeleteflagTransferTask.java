package com.selnotix.kmss.kms.common.transfer;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.admin.transfer.constant.ISysAdminTransferConstant;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferResult;

/**
 * Transfer task that marks the documents of a module saved before the delete flag existed as not
 * deleted (docDeleteFlag 0), so lists filtering on the flag keep showing them.
 */
public abstract class KmsCommonDeleteflagTransferTask implements ISysAdminTransferTask {

	/** the service of the module's documents */
	public abstract IBaseService getService();

	/** the document model class name */
	public abstract String getModelName();

	@Override
	public SysAdminTransferResult run(SysAdminTransferContext sysAdminTransferContext) {
		try {
			getService().getBaseDao().getHibernateSession()
					.createQuery("update " + getModelName()
							+ " set docDeleteFlag = :docDeleteFlag where docDeleteFlag is null")
					.setParameter("docDeleteFlag", 0).executeUpdate();
		} catch (Exception e) {
			return new SysAdminTransferResult(ISysAdminTransferConstant.TASK_RESULT_ERROR, "迁移旧数据失败！", e);
		}
		return SysAdminTransferResult.OK;
	}
}

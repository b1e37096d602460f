/*
 * Deletes common log context rows that belong to personal learning records. The delete runs only
 * when the data dictionary holds the KmsLearnMainPersonal model. Rows are matched by doc_main_id
 * against every fd_id in kms_learn_main_personal, and any exception is returned as an error
 * result.
 */
package com.selnotix.kmss.kms.log.transfer;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.admin.transfer.constant.ISysAdminTransferConstant;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferResult;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.util.SpringBeanUtil;

public class KmsLogLearnRemoveTransferTask extends KmsLogLearnRemoveTransferChecker implements ISysAdminTransferTask {

    @Override
    public SysAdminTransferResult run(SysAdminTransferContext taskContext) {
        try {
            SysDictModel sysDictModel = SysDataDict.getInstance().getModel("com.selnotix.kmss.kms.learn.model.KmsLearnMainPersonal");
            // With no such model in the dictionary, nothing is deleted and OK is returned.
            if (sysDictModel != null) {
                String sql = "DELETE FROM kms_log_common_context where kms_log_common_context.doc_main_id in (select kms_learn_main_personal.fd_id from kms_learn_main_personal)";
                // The log app service only supplies the Hibernate session on which the native
                // delete runs.
                IBaseService baseService = (IBaseService) SpringBeanUtil.getBean("kmsLogAppService");
                baseService.getBaseDao().getHibernateSession().createSQLQuery(sql).executeUpdate();
            }

        } catch (Exception e) {
            return new SysAdminTransferResult(ISysAdminTransferConstant.TASK_RESULT_ERROR, "迁移数据失败！", e);
        }
        return SysAdminTransferResult.OK;
    }
}

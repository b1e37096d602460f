/*
 * A data-migration task that moves the single-template fields of each template configuration into
 * their matching template lists. run finds the transfer task record by the context UUID and, when
 * its status is not 1, loads every configuration. Four slot pairs are handled the same way: send
 * one, receive one, send two and receive two. Each single field is moved only when it is set and
 * its list is empty, and the single field is then set to null. Each configuration is saved whether
 * or not any slot changed, and any exception is logged and rethrown.
 */
package com.selnotix.kmss.km.imissive.transfer;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.km.imissive.model.KmImissiveReceiveTemplate;
import com.selnotix.kmss.km.imissive.model.KmImissiveSendTemplate;
import com.selnotix.kmss.km.imissive.model.KmImissiveTemplateCfg;
import com.selnotix.kmss.km.imissive.service.IKmImissiveTemplateCfgService;
import com.selnotix.kmss.sys.admin.transfer.model.SysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTaskService;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferResult;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.ArrayList;
import java.util.List;

public class KmImissiveTemplateCfgTask extends KmImissiveChecker implements
        ISysAdminTransferTask {

    public SysAdminTransferResult run(SysAdminTransferContext sysAdminTransferContext) {
        String uuid = sysAdminTransferContext.getUUID();
        ISysAdminTransferTaskService sysAdminTransferTaskService = (ISysAdminTransferTaskService) SpringBeanUtil.getBean("sysAdminTransferTaskService");
        IKmImissiveTemplateCfgService kmImissiveTemplateCfgService = (IKmImissiveTemplateCfgService) SpringBeanUtil.getBean("kmImissiveTemplateCfgService");
        try {
            // The first task record for the UUID is used; an empty result throws into the catch.
            List list = new ArrayList();
            // 获取数据迁移任务对象
            list = sysAdminTransferTaskService.getBaseDao().findValue(null,
                    "sysAdminTransferTask.fdUuid='" + uuid + "'", null);
            // 从列表中获取对应的model
            SysAdminTransferTask sysAdminTransferTask = (SysAdminTransferTask) list
                    .get(0);
            // Status 1 leaves every configuration untouched and returns OK.
            if (sysAdminTransferTask.getFdStatus() != 1) {
                HQLInfo cfghql = new HQLInfo();
                cfghql.setWhereBlock("1=1");
                List<KmImissiveTemplateCfg>cfgList = kmImissiveTemplateCfgService.findList(cfghql);
                if(cfgList.size()>0){
                	for(KmImissiveTemplateCfg kmImissiveTemplateCfg:cfgList){
                		// 将单个模板迁移到对应的模板列表中
                		if(kmImissiveTemplateCfg.getFdSendTempOne()!=null){
                			// The list getter must return a list here, not null. Example: a
                			// sendTempOne of T with an empty list becomes the list [T] with a null
                			// single field. If the list already holds U, both T and U stay as they
                			// are.
                			if(kmImissiveTemplateCfg.getFdSendTempListOne().isEmpty()){
	                			List<KmImissiveSendTemplate> sendTempListOne = new ArrayList();
	                			sendTempListOne.add(kmImissiveTemplateCfg.getFdSendTempOne());
	                			kmImissiveTemplateCfg.setFdSendTempListOne(sendTempListOne);
	                			// Clearing the single field after the move keeps the template in
	                			// one place, so a second run finds nothing left to move for this
	                			// slot.
	                			kmImissiveTemplateCfg.setFdSendTempOne(null);
                			}
                		}
                		// Applies the same move to the first receive slot.
                		if(kmImissiveTemplateCfg.getFdReceiveTempOne()!=null){
                			if(kmImissiveTemplateCfg.getFdReceiveTempListOne().isEmpty()){
                				List<KmImissiveReceiveTemplate> receiveTempListOne = new ArrayList();
                				receiveTempListOne.add(kmImissiveTemplateCfg.getFdReceiveTempOne());
                				kmImissiveTemplateCfg.setFdReceiveTempListOne(receiveTempListOne);
                				kmImissiveTemplateCfg.setFdReceiveTempOne(null);
                			}
                		}
                		// Applies the same move to the second send slot.
                		if(kmImissiveTemplateCfg.getFdSendTempTwo()!=null){
                			if(kmImissiveTemplateCfg.getFdSendTempListTwo().isEmpty()){
	                			List<KmImissiveSendTemplate> sendTempListTwo = new ArrayList();
	                			sendTempListTwo.add(kmImissiveTemplateCfg.getFdSendTempTwo());
	                			kmImissiveTemplateCfg.setFdSendTempListTwo(sendTempListTwo);
	                			kmImissiveTemplateCfg.setFdSendTempTwo(null);
                			}
                		}
                		// Applies the same move to the second receive slot.
                		if(kmImissiveTemplateCfg.getFdReceiveTempTwo()!=null){
                			if(kmImissiveTemplateCfg.getFdReceiveTempListTwo().isEmpty()){
                				List<KmImissiveReceiveTemplate> receiveTempListTwo = new ArrayList();
                				receiveTempListTwo.add(kmImissiveTemplateCfg.getFdReceiveTempTwo());
                				kmImissiveTemplateCfg.setFdReceiveTempListTwo(receiveTempListTwo);
                				kmImissiveTemplateCfg.setFdReceiveTempTwo(null);
                			}
                		}
                		// Each configuration is saved once, after all four slots are checked.
                		kmImissiveTemplateCfgService.update(kmImissiveTemplateCfg);
                	}
                }
               
            }
        } catch (Exception e) {
            // A failure is logged and passed on, so the task does not report OK.
            logger.error("执行旧数据迁移为空异常", e);
            throw new RuntimeException(e);
        }
        return SysAdminTransferResult.OK;

    }

}

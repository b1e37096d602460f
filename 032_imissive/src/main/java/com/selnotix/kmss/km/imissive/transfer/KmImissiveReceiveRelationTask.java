/*
 * A data-migration task that removes stale registration-detail links from receive and send
 * documents. run looks up the transfer task record by the context UUID and does work only when
 * that record's status is not 1. It then makes two passes, first over receive documents and then
 * over send documents. Each pass takes documents that have both a main id and a detail id, loads
 * the receive document named by the main id and the registration detail with its registration, and
 * blanks fdDetailId when the registration does not point back as expected. Any exception is logged
 * and rethrown as a RuntimeException.
 */
package com.selnotix.kmss.km.imissive.transfer;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain;
import com.selnotix.kmss.km.imissive.model.KmImissiveRegDetailList;
import com.selnotix.kmss.km.imissive.model.KmImissiveSendMain;
import com.selnotix.kmss.km.imissive.service.IKmImissiveReceiveMainService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveRegDetailListService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSendMainService;
import com.selnotix.kmss.sys.admin.transfer.model.SysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTaskService;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferResult;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.ArrayList;
import java.util.List;

public class KmImissiveReceiveRelationTask extends KmImissiveChecker implements
        ISysAdminTransferTask {

    public SysAdminTransferResult run(SysAdminTransferContext sysAdminTransferContext) {
        String uuid = sysAdminTransferContext.getUUID();
        ISysAdminTransferTaskService sysAdminTransferTaskService = (ISysAdminTransferTaskService) SpringBeanUtil.getBean("sysAdminTransferTaskService");
        IKmImissiveSendMainService kmImissiveSendMainService = (IKmImissiveSendMainService) SpringBeanUtil.getBean("kmImissiveSendMainService");
        IKmImissiveReceiveMainService kmImissiveReceiveMainService = (IKmImissiveReceiveMainService) SpringBeanUtil.getBean("kmImissiveReceiveMainService");
        IKmImissiveRegDetailListService kmImissiveRegDetailListService = (IKmImissiveRegDetailListService) SpringBeanUtil.getBean("kmImissiveRegDetailListService");
        try {
            // The first task record matching the UUID is used as the task; an empty result makes
            // get(0) throw, and the catch below rethrows it.
            List list = new ArrayList();
            // 获取数据迁移任务对象
            list = sysAdminTransferTaskService.getBaseDao().findValue(null,
                    "sysAdminTransferTask.fdUuid='" + uuid + "'", null);
            // 从列表中获取对应的model
            SysAdminTransferTask sysAdminTransferTask = (SysAdminTransferTask) list
                    .get(0);
           // Status 1 skips both passes and the method still returns OK; any other status runs
           // them.
           if (sysAdminTransferTask.getFdStatus() != 1) {
               // 登记明细关联的收文与当前文档不一致时，清除明细关联
               HQLInfo receivehql = new HQLInfo();
               // Only rows whose fdMainId and fdDetailId are both non-empty are read, since a row
               // with an empty detail id has no link to check.
               receivehql.setWhereBlock("kmImissiveReceiveMain.fdMainId !='' and kmImissiveReceiveMain.fdDetailId !=''");
               List<KmImissiveReceiveMain> receiveList = kmImissiveReceiveMainService.findList(receivehql);
               if(receiveList.size()>0){
            	   for(KmImissiveReceiveMain kmImissiveReceiveMain:receiveList){
            		   String fdReceiveMainId = kmImissiveReceiveMain.getFdMainId();
                	   // The receive document is loaded only to confirm it exists; when fdMainId
                	   // names no receive document, the row is left as it is.
                	   KmImissiveReceiveMain receiveMain = (KmImissiveReceiveMain) kmImissiveReceiveMainService.findByPrimaryKey(fdReceiveMainId,KmImissiveReceiveMain.class, true);
                	   if(receiveMain!=null){
                		   KmImissiveRegDetailList kmImissiveRegDetailList = (KmImissiveRegDetailList)kmImissiveRegDetailListService.findByPrimaryKey(kmImissiveReceiveMain.getFdDetailId());
                		   // A detail that is gone or has no registration gives nothing to compare
                		   // with, so the link is kept and the loop moves on.
                		   if(kmImissiveRegDetailList == null || kmImissiveRegDetailList.getFdReg() == null){
                			   continue;
                		   }
                    	   // Example: a receive document with fdMainId A whose detail's
                    	   // registration points to receive document B gets an empty fdDetailId,
                    	   // while one pointing to A is kept. A registration with no receive
                    	   // document also clears the link.
                    	   if(kmImissiveRegDetailList.getFdReg().getFdReceiveMain()!=null){
                    		   if(!kmImissiveRegDetailList.getFdReg().getFdReceiveMain().getFdId().equals(fdReceiveMainId)){
                               	   kmImissiveReceiveMain.setFdDetailId("");
                               	   kmImissiveReceiveMainService.update(kmImissiveReceiveMain);
                              }
                    	   }else{
                	    	    kmImissiveReceiveMain.setFdDetailId("");
                	           	kmImissiveReceiveMainService.update(kmImissiveReceiveMain);
                             }
                           
                	   }
                	   
            	   }
               }
               
               // The second pass uses the same filter on send documents. Here too the send
               // document's fdMainId is looked up as a receive document id.
               HQLInfo sendhql = new HQLInfo();
               sendhql.setWhereBlock("kmImissiveSendMain.fdMainId !='' and kmImissiveSendMain.fdDetailId !=''");
               List<KmImissiveSendMain> sendList = kmImissiveSendMainService.findList(sendhql);
               if(sendList.size()>0){
            	   for(KmImissiveSendMain kmImissiveSendMain:sendList){
            		   String fdReceiveMainId = kmImissiveSendMain.getFdMainId();
            		   KmImissiveReceiveMain receiveMain = (KmImissiveReceiveMain) kmImissiveReceiveMainService.findByPrimaryKey(fdReceiveMainId,KmImissiveReceiveMain.class, true);
                	   if(receiveMain!=null){
                		   KmImissiveRegDetailList kmImissiveRegDetailList = (KmImissiveRegDetailList)kmImissiveRegDetailListService.findByPrimaryKey(kmImissiveSendMain.getFdDetailId());
                		   if(kmImissiveRegDetailList == null || kmImissiveRegDetailList.getFdReg() == null){
                			   continue;
                		   }
                    	   // Any registration that has a send document clears the link, whatever
                    	   // that document's id. Only otherwise is the receive-document id
                    	   // compared, and a registration with neither keeps the link.
                    	   if(kmImissiveRegDetailList.getFdReg().getFdSendMain()!=null){
                    		   kmImissiveSendMain.setFdDetailId("");
                               kmImissiveSendMainService.update(kmImissiveSendMain);
                    	   }else if(kmImissiveRegDetailList.getFdReg().getFdReceiveMain()!=null){
                    		   if(!kmImissiveRegDetailList.getFdReg().getFdReceiveMain().getFdId().equals(fdReceiveMainId)){
                               kmImissiveSendMain.setFdDetailId("");
                               kmImissiveSendMainService.update(kmImissiveSendMain);
                    		   }
                    	   }
            		   
            	   }
               }
           }
           }
        } catch (Exception e) {
            // A failure is logged and rethrown, so the task does not report OK.
            logger.error("执行旧数据迁移异常", e);
            throw new RuntimeException(e);
        }
        // Reached after both passes, or directly when the status is 1.
        return SysAdminTransferResult.OK;

    }

}

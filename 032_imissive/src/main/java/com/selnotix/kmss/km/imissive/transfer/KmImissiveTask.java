/*
 * A data-migration task that folds each document's other-readers list into its all-readers list
 * for send, receive and sign documents. run finds the transfer task record by the context UUID
 * and, when its status is not 1, loads every document of each of the three kinds in turn. For each
 * document it passes the other readers and the current all-readers list to
 * ArrayUtil.concatTwoList, sets that list back on the entity and writes the entity through the
 * base DAO. The three passes run one after another and share nothing besides the services fetched
 * at the start.
 */
package com.selnotix.kmss.km.imissive.transfer;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain;
import com.selnotix.kmss.km.imissive.model.KmImissiveSendMain;
import com.selnotix.kmss.km.imissive.model.KmImissiveSignMain;
import com.selnotix.kmss.km.imissive.service.IKmImissiveReceiveMainService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSendMainService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSignMainService;
import com.selnotix.kmss.sys.admin.transfer.model.SysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTaskService;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferResult;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.ArrayList;
import java.util.List;

public class KmImissiveTask extends KmImissiveChecker implements
        ISysAdminTransferTask {

    public SysAdminTransferResult run(SysAdminTransferContext sysAdminTransferContext) {
        String uuid = sysAdminTransferContext.getUUID();
        ISysAdminTransferTaskService sysAdminTransferTaskService = (ISysAdminTransferTaskService) SpringBeanUtil.getBean("sysAdminTransferTaskService");
        IKmImissiveSendMainService kmImissiveSendMainService = (IKmImissiveSendMainService) SpringBeanUtil.getBean("kmImissiveSendMainService");
        IKmImissiveReceiveMainService kmImissiveReceiveMainService = (IKmImissiveReceiveMainService) SpringBeanUtil.getBean("kmImissiveReceiveMainService");
        IKmImissiveSignMainService kmImissiveSignMainService = (IKmImissiveSignMainService) SpringBeanUtil.getBean("kmImissiveSignMainService");
        try {
            // The first task record matching the UUID is used; no match makes get(0) throw into
            // the catch.
            List list = new ArrayList();
            // 获取数据迁移任务对象
            list = sysAdminTransferTaskService.getBaseDao().findValue(null,
                    "sysAdminTransferTask.fdUuid='" + uuid + "'", null);
            // 从列表中获取对应的model
            SysAdminTransferTask sysAdminTransferTask = (SysAdminTransferTask) list
                    .get(0);
            // Status 1 skips all three passes and still returns OK.
            if (sysAdminTransferTask.getFdStatus() != 1) {
                // 将其他可阅读者并入所有可阅读者
                HQLInfo sendhql = new HQLInfo();
                // The where block 1=1 matches every row, so each pass loads the whole table into
                // one list before updating.
                sendhql.setWhereBlock("1=1");
                List<KmImissiveSendMain>sendList = kmImissiveSendMainService.findList(sendhql);
                if(sendList.size()>0){
                	for(KmImissiveSendMain kmImissiveSendMain:sendList){
                		List authAppRecAllReaders4Send = new ArrayList();
                		// The list that is set back and saved is this same reference from the
                		// getter, so whatever concatTwoList adds to its second argument is what
                		// gets stored.
                		authAppRecAllReaders4Send = kmImissiveSendMain.getAuthAppRecAllReaders();
                		ArrayUtil.concatTwoList(kmImissiveSendMain.getAuthOtherReaders(),
        						authAppRecAllReaders4Send);
                		kmImissiveSendMain.setAuthAppRecAllReaders(authAppRecAllReaders4Send);
                		// The entity is written with the base DAO's update rather than the
                		// service's update, as in the other two passes.
                		kmImissiveSendMainService.getBaseDao().update(kmImissiveSendMain);
                	}
                }
                
                // Applies the same merge to receive documents.
                HQLInfo receivehql = new HQLInfo();
                receivehql.setWhereBlock("1=1");
                List<KmImissiveReceiveMain>receiveList = kmImissiveReceiveMainService.findList(receivehql);
                if(receiveList.size()>0){
                	for(KmImissiveReceiveMain kmImissiveReceiveMain:receiveList){
                		List authAppRecAllReaders4Receive = new ArrayList();
                		authAppRecAllReaders4Receive = kmImissiveReceiveMain.getAuthAppRecAllReaders();
                		ArrayUtil.concatTwoList(kmImissiveReceiveMain.getAuthOtherReaders(),
        						authAppRecAllReaders4Receive);
                		kmImissiveReceiveMain.setAuthAppRecAllReaders(authAppRecAllReaders4Receive);
                		kmImissiveReceiveMainService.getBaseDao().update(kmImissiveReceiveMain);
                	}
                }
                
                // Applies the same merge to sign documents.
                HQLInfo signhql = new HQLInfo();
                signhql.setWhereBlock("1=1");
                List<KmImissiveSignMain>signList = kmImissiveSignMainService.findList(signhql);
                if(signList.size()>0){
                	for(KmImissiveSignMain kmImissiveSignMain:signList){
                		List authAppRecAllReaders4Sign = new ArrayList();
                		authAppRecAllReaders4Sign = kmImissiveSignMain.getAuthAppRecAllReaders();
                		ArrayUtil.concatTwoList(kmImissiveSignMain.getAuthOtherReaders(),
        						authAppRecAllReaders4Sign);
                		kmImissiveSignMain.setAuthAppRecAllReaders(authAppRecAllReaders4Sign);
                		kmImissiveSignMainService.getBaseDao().update(kmImissiveSignMain);
                	}
                }
                
            }
            
           
        } catch (Exception e) {
            // A failure stops the remaining documents, is logged, and is rethrown so the task does
            // not report OK.
            logger.error("执行旧数据迁移为空异常", e);
            throw new RuntimeException(e);
        }
        return SysAdminTransferResult.OK;

    }

}

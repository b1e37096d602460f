/*
 * Reacts to a finished conversion queue entry from the multidoc module. It checks the entry
 * against the knowledge document's subside parameters and, if the entry is the configured output,
 * hands it to the subside service to save. handle first filters cheaply on fields of the queue,
 * then opens its own new transaction for the database lookups, and each exit after that point
 * either commits or rolls back that transaction. The four services it uses are looked up lazily by
 * bean name and cached in fields.
 */
package com.selnotix.kmss.kms.multidoc.service.spring;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeBaseDoc;
import com.selnotix.kmss.kms.knowledge.service.IKmsKnowledgeBaseDocService;
import com.selnotix.kmss.kms.multidoc.model.KmsMultidocSubsideParam;
import com.selnotix.kmss.kms.multidoc.service.IKmsMultidocSubsideParamService;
import com.selnotix.kmss.kms.multidoc.service.IKmsMultidocSubsideService;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.filestore.model.SysFileConvertQueue;
import com.selnotix.kmss.sys.filestore.queue.service.ConvertQueueCallbackExtension;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.TransactionUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.TransactionStatus;

/**
 * <p>描述: 沉淀文档&附件转换完成回调保存</p>
 **/
public class KmsMultidocSubsideConvertQueueCallBack implements ConvertQueueCallbackExtension {

    private Logger logger = LoggerFactory.getLogger(KmsMultidocSubsideConvertQueueCallBack.class);

    private ISysAttMainCoreInnerService sysAttMainService;

    private IKmsMultidocSubsideService kmsMultidocSubsideService;

    private IKmsKnowledgeBaseDocService kmsKnowledgeBaseDocService;

    private IKmsMultidocSubsideParamService kmsMultidocSubsideParamService;

    /**
     * Exceptions from the transactional part are rolled back and logged, never rethrown, so the
     * caller of this extension does not see them.
     */
    @Override
    public void handle(SysFileConvertQueue queue) {

        String fdModelUrl = queue.getFdModelUrl();
        if (StringUtils.isEmpty(fdModelUrl)) {
            return;
        }
        // 如果不是知识库文档模块转换任务，直接结束
        if (!fdModelUrl.startsWith("/kms/multidoc")) {
            return;
        }
        // 如果不是转换成功的队列，直接结束
        if (queue.getFdConvertStatus() == null || queue.getFdConvertStatus().intValue() != 4) {
            return;
        }
        TransactionStatus status = null;
        try {
            // Because a new transaction is opened here, every return below commits it first; a
            // return that skipped the commit would leave the transaction open.
            status = TransactionUtils.beginNewTransaction();
            // fdAttModelId is used as the knowledge document's primary key, and a missing document
            // ends processing quietly.
            KmsKnowledgeBaseDoc main = (KmsKnowledgeBaseDoc)getKmsKnowledgeBaseDocService()
                    .findByPrimaryKey(queue.getFdAttModelId());
            if (main == null) {
                TransactionUtils.commit(status);
                return;
            }
            // The subside parameters are keyed by the document's own fdId, and a document with no
            // parameters is skipped.
            KmsMultidocSubsideParam subsideParam = getKmsMultidocSubsideParamService().findByPkId(main.getFdId());
            if (subsideParam == null) {
                TransactionUtils.commit(status);
                return;
            }
            // Only a task whose converter type matches the configured type is considered. Other
            // conversions of the same document are ignored.
            if (!StringUtils.equals(queue.getFdConverterType(), subsideParam.getFdConvertType())) {
                TransactionUtils.commit(status);
                return;
            }
            SysAttMain sysAttMain = (SysAttMain)getSysAttMainService().findByPrimaryKey(queue.getFdAttMainId());
            // String.valueOf turns a null subject into "null", so the expected name is never null;
            // for example, subject "Handbook" gives "Handbook.html", and only an attachment with
            // exactly that file name counts as the main document.
            String mainDocFileName = new StringBuilder(String.valueOf(main.getDocSubject())).append(".html").toString();
            boolean isMainDoc = StringUtils.equals(sysAttMain.getFdFileName(), mainDocFileName);
            // 不是主文档
            if (!isMainDoc) {
                // 目标附件格式为空，则结束
                if (StringUtils.isEmpty(subsideParam.getFdAttFileTo())) {
                    TransactionUtils.commit(status);
                    return;
                }
            }
            // The converter key must match the configured target of the main document or of attachments.
            String targetKey = isMainDoc ? subsideParam.getFdMainDocTo() : subsideParam.getFdAttFileTo();
            // StringUtils.equals is null-safe, so a null converter key matches only a null target
            // and never throws.
            if (!StringUtils.equals(queue.getFdConverterKey(), targetKey)) {
                TransactionUtils.commit(status);
                return;
            }
            // 保存转换后的文件
            Map<String, String> receiveInfos = new HashMap<>();
            receiveInfos.put("queueId", queue.getFdId());
            receiveInfos.put("attMainId", sysAttMain.getFdId());
            // 是否主文档
            receiveInfos.put("isMainDoc", String.valueOf(isMainDoc));
            getKmsMultidocSubsideService().saveConvertedFile(receiveInfos, queue);
            TransactionUtils.commit(status);
        } catch (Exception e) {
            // status is still null only when beginNewTransaction itself threw, and in that case
            // there is nothing to roll back.
            if (status != null) {
                TransactionUtils.rollback(status);
            }
            logger.error("沉淀文档-附件转换完成回调保存异常，queue = {}", JSONObject.toJSONString(queue), e);
        }
    }

    /**
     * Fetches the bean by name on first use and caches it in the field so that later calls reuse
     * it; the three getters below follow the same pattern.
     */
    public ISysAttMainCoreInnerService getSysAttMainService() {
        if (sysAttMainService == null) {
            sysAttMainService = (ISysAttMainCoreInnerService)SpringBeanUtil.getBean("sysAttMainService");
        }
        return sysAttMainService;
    }

    public IKmsMultidocSubsideService getKmsMultidocSubsideService() {
        if (kmsMultidocSubsideService == null) {
            kmsMultidocSubsideService = (IKmsMultidocSubsideService)SpringBeanUtil.getBean("kmsMultidocSubsideService");
        }
        return kmsMultidocSubsideService;
    }

    public IKmsKnowledgeBaseDocService getKmsKnowledgeBaseDocService() {
        if (kmsKnowledgeBaseDocService == null) {
            kmsKnowledgeBaseDocService = (IKmsKnowledgeBaseDocService)SpringBeanUtil.getBean("kmsKnowledgeBaseDocService");
        }
        return kmsKnowledgeBaseDocService;
    }

    public IKmsMultidocSubsideParamService getKmsMultidocSubsideParamService() {
        if (kmsMultidocSubsideParamService == null) {
            kmsMultidocSubsideParamService = (IKmsMultidocSubsideParamService)SpringBeanUtil.getBean("kmsMultidocSubsideParamService");
        }
        return kmsMultidocSubsideParamService;
    }

}

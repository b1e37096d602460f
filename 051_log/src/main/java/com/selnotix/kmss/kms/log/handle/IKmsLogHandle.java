/*
 * Contract for per-model log handlers: save or refresh the log context of a logged target, look up
 * its subject, author and document info, and update stored document status. Implementations also
 * expose a backing service and owner field, and report which model names they handle.
 */
package com.selnotix.kmss.kms.log.handle;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.log.model.KmsLogApp;

import java.util.Map;

public interface IKmsLogHandle {

    void saveOrUpdate(KmsLogApp kmsLogApp, KmsLogContextInfo logContextInfo) throws Exception;

    boolean isContainsModelName(String ModelName);

    IBaseService getServiceImp();

    String getOwnerField();

    /**
     * 根据目标id获取文档名称
     * 
     * @param fdTargetId
     * @return
     */
    String getFdSubject(String fdTargetId) throws Exception;

    /**
     * Shares the context update with saveOrUpdate; in the implementation shown, it skips the
     * element record that saveOrUpdate adds.
     */
    void saveOrUpdateFromLog(KmsLogApp kmsLogApp, KmsLogContextInfo logContextInfo)
            throws Exception;

    String queryFdAuthorByLog(KmsLogApp kmsLogApp) throws Exception;

    void updateDocStatus(KmsLogApp kmsLogApp, String docStatus) throws Exception;

    void updateDocNullStatus() throws Exception;

    Map<String, String> queryDocInfo(String docId, String modelName) throws Exception;

}

package com.selnotix.kmss.km.supervise.service;

import com.selnotix.kmss.common.service.IBaseService;

import net.sf.json.JSONObject;

/**
 * Extends IBaseService, not IExtendDataService like the back, concern and dynamic services.
 */
public interface IKmSuperviseInstructionService extends IBaseService {
    /**
     * Three strings passed by position; keep superviseId before taskId.
     */
    void saveInstruction(String superviseId, String taskId, String docContent) throws Exception;
    /**
     * auditNoteId comes first here, ahead of superviseId and taskId.
     */
    JSONObject getAllInstructions(String auditNoteId,String superviseId,String taskId) throws Exception;//获取所有批示数据
    /*
     * 根据主督办文档id  search instructions of supervise ，set the state is delete
     *      */
     void deleteAllInstrustion (String superviseId) throws Exception ;
}

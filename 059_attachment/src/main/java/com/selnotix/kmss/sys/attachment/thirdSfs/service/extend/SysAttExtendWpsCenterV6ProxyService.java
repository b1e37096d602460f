/*
 * Declares the V6 operations on top of SysAttExtendThirdProxyService. All of them take a
 * JSONObject of parameters, return a ThirdSfsResponseResult and may throw a checked Exception.
 * wrapHeader and operateClean each come in Sync, Task and Async forms, while convert has only Sync
 * and Async forms. download, queryTask, forceSave and refresh have no such variants.
 */
package com.selnotix.kmss.sys.attachment.thirdSfs.service.extend;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.sys.attachment.thirdSfs.service.SysAttExtendThirdProxyService;
import com.selnotix.kmss.sys.attachment.thirdSfs.vo.ThirdSfsResponseResult;

/**
 * WPS中台(V6)扩展服务
 */
public interface SysAttExtendWpsCenterV6ProxyService extends SysAttExtendThirdProxyService {

     ThirdSfsResponseResult wrapHeaderSync(JSONObject params) throws Exception;
     ThirdSfsResponseResult wrapHeaderTask(JSONObject params) throws Exception;

     ThirdSfsResponseResult wrapHeaderAsync(JSONObject params) throws Exception;
     ThirdSfsResponseResult operateCleanSync(JSONObject params) throws Exception;
     ThirdSfsResponseResult operateCleanTask(JSONObject params) throws Exception;
     ThirdSfsResponseResult operateCleanAsync(JSONObject params) throws Exception;
     /**
      * convert has no Task form to match wrapHeaderTask and operateCleanTask.
      */
     ThirdSfsResponseResult convertSync(JSONObject params) throws Exception;
     ThirdSfsResponseResult convertAsync(JSONObject params) throws Exception;

    ThirdSfsResponseResult download(JSONObject params) throws Exception;

    ThirdSfsResponseResult queryTask(JSONObject params) throws Exception;

    /**
     * 作为编辑者主动保存文件
     * @param params
     * @return
     * @throws Exception
     */
    ThirdSfsResponseResult forceSave(JSONObject params) throws Exception;


    ThirdSfsResponseResult refresh(JSONObject params) throws Exception;


}

package com.selnotix.kmss.sys.attachment.interfaces;

import net.sf.json.JSONObject;

/**
 * 附件迁移接口
 */
public interface ISysAttachmentTransmissionProvider {

    /**
     * 下载文件（从主系统到附属工程系统）
     *
     * @param fdId 附件id
     * @return 上传到ekp的实体
     * @throws Exception 异常
     */
    JSONObject downloadToOther(String fdId, Long fileSize) throws Exception;

    /**
     * 文件上传后的处理
     *
     * @param jsonObject 合并到的文件
     * @return 上传到其他系统的实体
     * @throws Exception 异常
     */
    JSONObject uploadToEkp(JSONObject jsonObject) throws Exception;

    /**
     * Reports, as a JSON object, the state of a transfer identified by attachment id, key and
     * size.
     */
    JSONObject isSuccess(String fdId, String fdKey, Long fileSize) throws Exception;

    /**
     * Tells whether this provider is shown.
     */
    boolean isShow() throws Exception;

}

/*
 * Exchanges registrations with Dec. sendToDecByReg pushes a registration and a JSON array out, the
 * two update methods pull data back either with no arguments or for given ids, and
 * addRegDetailListAndSend builds a local registration and detail list from a JSON array tied to a
 * receive id.
 */
package com.selnotix.kmss.km.imissive.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.imissive.model.KmImissiveReg;

import net.sf.json.JSONArray;

public interface IKmImissiveRegQuService extends IBaseService {
    /**
     * 根据登记内容、登记项目等生成待办发送到其他系统
     *
     * @throws Exception
     */
    void sendToDecByReg(KmImissiveReg regMain, JSONArray object) throws Exception;

    /**
     * 主动拉取接待去电
     *
     * @throws Exception
     */
    public void updateSendToDec() throws Exception;

    /**
     * 主动拉取接待去电
     *
     * @param ids
     * @throws Exception
     */
    public void updateSendToDecBatch(String[] ids) throws Exception;


    /**
     * 根据工作传阅单在本地生成登记和收发件
     *
     * @throws Exception
     */
    public void addRegDetailListAndSend(JSONArray object,
                                        String receiveId) throws Exception;
}

/*
 * Adds one operation, driven by a KmImissiveSendMain, to the inherited IBaseService operations, so
 * registration updates here are keyed to the send-side document model.
 */
package com.selnotix.kmss.km.imissive.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.imissive.model.KmImissiveSendMain;

public interface IKmImissiveRegService extends IBaseService {
    /**
     * 更新登记单内容
     *
     * @param kmImissiveSendMain
     */
    public void updateRegFdNum(KmImissiveSendMain kmImissiveSendMain)
            throws Exception;
}

/*
 * Service contract that returns the online edit URL for a request and the configured edit server
 * address; both methods may throw checked exceptions.
 */
package com.selnotix.kmss.sys.attachment.integrate.yozo.interfaces;

import com.selnotix.kmss.common.service.IBaseService;

import javax.servlet.http.HttpServletRequest;

public interface ISysAttachmentYozowoOfficeService extends IBaseService {

    /**
     * 获取永中编辑地址url
     *
     * @param request
     * @return
     */
    public String getYozowoEditUrl(HttpServletRequest request)
            throws Exception;


    /**
     * 获取配置的永中服务器地址
     *
     * @return
     */
    public String getYozowoUrl() throws Exception;

}

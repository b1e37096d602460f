package com.selnotix.kmss.elec.core.certification;

import com.selnotix.kmss.common.service.ICoreOuterService;

/**
 * Bind and unbind take the same ICertBindInfo, whose getCertification gives the certificate
 * involved.
 */
public interface ICertificationCoreOuterService extends ICoreOuterService {

    /**
     * 绑定证书
     * @param bindInfo 证书绑定信息
     * @throws Exception Exception
     */
    void bindCertification(ICertBindInfo bindInfo) throws Exception;

    /**
     * 解绑证书
     * @param bindInfo 证书绑定信息
     * @throws Exception Exception
     */
    void unbindCertification(ICertBindInfo bindInfo) throws Exception;
}

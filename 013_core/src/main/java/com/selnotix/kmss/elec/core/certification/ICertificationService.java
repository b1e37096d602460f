package com.selnotix.kmss.elec.core.certification;

import com.selnotix.kmss.elec.core.ICommonResp;

import java.util.Map;

/**
 * Contract each certificate provider implements. isSupported tells whether a certificate id
 * belongs to this provider. verify reports an invalid certificate by throwing rather than
 * returning false, while isAvailable returns false for one. getSupportedAuthority maps authority
 * id to name, the same id a certificate holds in getFdAuthority. isRA and isProxy report the
 * provider's mode. Most operations return an ICommonResp with the provider's outcome, and
 * approveApplyFile and rejectApplyFile act on the information confirmation form from getApplyFile.
 */
public interface ICertificationService {

    /**
     * 推送配置信息
     * @param map 配置信息
     * @return 返回处理信息
     * @throws Exception Exception
     */
    ICommonResp pushConfig(Map<String,Object> map)throws Exception;

    /**
     * 证书申请
     * @param certificationApplyForm certificationApplyForm
     * @return 返回处理信息
     * @throws Exception Exception
     */
    ICommonResp applyCertificate(ICertification certificationApplyForm) throws Exception;

    /**
     * 证书申请邀请
     * @param certificationApplyInviteForm certificationApplyInviteForm
     * @return 返回处理信息
     * @throws Exception Exception
     */
    ICommonResp certificationApplyInvite(ICertification certificationApplyInviteForm) throws Exception;

    /**
     * 制作证书
     * @param certificationInfoForm certificationInfoForm
     * @return 返回处理信息
     * @throws Exception Exception
     */
    ICommonResp makeCertificate(ICertification certificationInfoForm) throws Exception;

    /**
     * 修改证书信息
     * @param certificationUpdateForm certificationUpdateForm
     * @return 返回处理信息
     * @throws Exception Exception
     */
    ICommonResp updateCertificate(ICertification certificationUpdateForm) throws Exception;

    /**
     * 补录证书
     * @param certificationReissuedForm certificationReissuedForm
     * @return 返回处理信息
     * @throws Exception Exception
     */
    ICommonResp reissuedCertificate(ICertification certificationReissuedForm) throws Exception;

    /**
     * 续签证书
     * @param certificationRenewedForm certificationRenewedForm
     * @return 返回处理信息
     * @throws Exception Exception
     */
    ICommonResp renewedCertificate(ICertification certificationRenewedForm) throws Exception;

    /**
     * 停用证书
     * @param certificationFreezeForm certificationFreezeForm
     * @return 返回处理信息
     * @throws Exception Exception
     */
    ICommonResp freezeCertificate(ICertification certificationFreezeForm) throws Exception;

    /**
     * 启用证书
     * @param certificationUnFreezeForm certificationUnFreezeForm
     * @return 返回处理信息
     * @throws Exception Exception
     */
    ICommonResp unFreezeCertificate(ICertification certificationUnFreezeForm) throws Exception;

    /**
     * 证书吊销
     * @param certificationRevokeForm certificationRevokeForm
     * @return 返回处理信息
     * @throws Exception Exception
     */
    ICommonResp revokeCertificate(ICertification certificationRevokeForm) throws Exception;

    /**
     * 验证证书是否可用
     * @param certificationSearchForm certificationSearchForm
     * @return true表示正常，false表示无效
     * @throws Exception Exception
     */
    boolean isAvailable(ICertification certificationSearchForm) throws Exception;

    /**
     * 第三方service id
     * @param certificationId 证书Id
     * @return true表示属于此提供商
     */
    boolean isSupported(String certificationId);

    /**
     * 获取支持的第三方证书
     * @return 第三方证书map <id ,名称>
     */
    Map<String,String> getSupportedAuthority();

    /**
     * 验证证书有效性
     * @param certificationGetCertPasswordForm certificationGetCertPasswordForm
     * @return 有效时返回true, 无效则抛出异常
     * @throws Exception Exception
     */
    boolean verify(ICertification certificationGetCertPasswordForm) throws Exception;

    /**
     * 本实例Id
     * @return 本实例Id
     */
    String getServiceId();

    /**
     * 是否第三方RA模式
     * @return 是否第三方RA模式
     */
    boolean isRA();

    /**
     * 是否第三方代理模式
     * @return 是否第三方代理模式
     */
    boolean isProxy();

    /**
     * 获取证书供应商名称
     * @return 证书供应商名称
     */
    String getProviderName();

    /**
     * 驳回信息确认单
     * @param certification 证书
     * @return 驳回信息确认单
     */
    ICommonResp rejectApplyFile(ICertification certification) throws Exception;

    /**
     * 通过信息确认单
     * @param certification 证书
     * @return 通过信息确认单
     */
    ICommonResp approveApplyFile(ICertification certification) throws Exception;

}

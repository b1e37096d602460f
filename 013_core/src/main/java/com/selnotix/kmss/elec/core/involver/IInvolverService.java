package com.selnotix.kmss.elec.core.involver;

import com.selnotix.kmss.elec.core.ICommonResp;

/**
 *  签名人(个人&企业)管理服务
 */
public interface IInvolverService {

    /**
     * 处理企业信息
     *
     * @param enterpriseInvolver 企业信息
     * @return 返回 处理结果
     */
     ICommonResp addEnterpriseInfo(IEnterpriseInvolverVO<? extends IPersonalInvolverVO> enterpriseInvolver);

    /**
     * 处理个人信息
     *
     * @param personalInvolver 个人信息
     * @return 返回 处理结果
     */
    ICommonResp addPersonalInfo(IPersonalInvolverVO personalInvolver);


    /**
     * 同步企业信息
     *
     * @param enterpriseInvolver 企业信息
     * @return 返回 同步结果
     */
    ICommonResp syncEnterpriseInfo(IEnterpriseInvolverVO<? extends IPersonalInvolverVO> enterpriseInvolver);

    /**
     * 同步个人信息
     *
     * @param personalInvolver 个人信息
     * @return 返回 同步结果
     */
    ICommonResp syncPersonalInfo(IPersonalInvolverVO personalInvolver);


    /**
     * 启用用户
     * 返回 启用的结果
     */
    ICommonResp active(IInvolverVO involver);

    /**
     * 禁用用户
     * 返回 禁用的结果
     */
    @SuppressWarnings("UnusedReturnValue")
    ICommonResp disableInvolver(IInvolverVO involver);

    /**
     * 解禁用户
     * 返回 解禁的结果
     */
    @SuppressWarnings("UnusedReturnValue")
    ICommonResp enableInvolver(IInvolverVO involver);

    /**
     * 删除用户
     * 返回 删除的结果
     */
    @SuppressWarnings("UnusedReturnValue")
    ICommonResp deleteInvolver(IInvolverVO involver);

    /**
     * 拒绝用户创建
     * 返回 拒绝的结果
     */
    @SuppressWarnings("UnusedReturnValue")
    ICommonResp rejectInvolver(IInvolverVO involver);


    /**
     * 用于获取 入参构造器
     * @return IInvolverParamBuilder
     */
    IInvolverParamBuilder getParamBuilder();

}

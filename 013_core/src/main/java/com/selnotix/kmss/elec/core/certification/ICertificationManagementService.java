package com.selnotix.kmss.elec.core.certification;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

import java.util.List;

/**
 * Certificate management over the provider services; getCertificationService finds a provider
 * instance by id. validate never reports an invalid certificate or a wrong password as false: it
 * throws, so callers must handle the exception rather than test the result. add and update both
 * return the certificate's FD_ID.
 */
public interface ICertificationManagementService extends IExtendDataService {

    /**
     * 查找服务实例
     * @param id 服务实例Id
     * @return 服务接口
     */
    ICertificationService getCertificationService(String id);

    /**
     * 添加证书
     * @param certification 证书信息
     * @param operatorId 操作人员Id
     * @param operatorName 操作人员名称
     * @return 证书FD_ID
     * @throws Exception Exception
     */
    String addCertification(ICertification certification,String operatorId,String operatorName) throws Exception;

    /**
     * 修改证书
     * @param certification 证书信息
     * @return 证书FD_ID
     * @throws Exception Exception
     */
    String updateCertification(ICertification certification) throws Exception;

    /**
     * 更新证书的申请文件(信息确认单)信息
     * @param certification 证书信息
     * @throws Exception Exception
     */
    void updateApplyFile(ICertification certification) throws Exception ;
    
    /**
     * 添加证书申请邀请
     * @param requestContext 请求上下文
     * @param operatorId 操作人员Id
     * @param operatorName 操作人员名称
     * @return 证书申请邀请Id
     * @throws Exception Exception
     */
    String addCertApplyInvitation(RequestContext requestContext, String operatorId, String operatorName) throws Exception;

    /**
     * 获取证书数据
     * @param fdId 证书Id
     * @return 证书数据
     * @throws Exception Exception
     */
    String getCertFileBase64(String fdId) throws Exception;

    /**
     * 获取 PFX 文件base64
     * @param fdId 证书Id
     * @return 证书数据
     * @throws Exception Exception
     */
    String getPfxFileBase64(String fdId) throws Exception;

    /**
     * 根据主模块查找
     * @param modelId 主模块Id
     * @param modelName 主模块名称
     * @return 证书列表
     * @throws Exception Exception
     */
    List<ICertificationModel> findByMainModel(String modelId,String modelName) throws Exception;

    /**
     * 验证证书是否有效
     * @param fdId 证书id
     * @param pwd 证书密码
     * @return 有效返回 true 无效则抛出异常
     * @throws Exception Exception
     */
    boolean validate(String fdId, String pwd) throws Exception;
}

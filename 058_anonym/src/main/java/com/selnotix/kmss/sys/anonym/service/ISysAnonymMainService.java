package com.selnotix.kmss.sys.anonym.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseCoreInnerService;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.anonym.model.SysAnonymMain;

import java.util.List;

/**
 * 匿名规则
 *
 */
public interface ISysAnonymMainService extends IBaseCoreInnerService{

	 /**
     * 获取service实现类
     * 
     * @param ModelName
     * @return
     */
    public IBaseService getServiceImpByModelName(String ModelName);

    /**
     * Returns the anonym rules linked to the record given by modelId and modelName, as a list
     * because one record may have several.
     */
    List<SysAnonymMain> getAnonymListByModelInfo(String modelId, String modelName) throws Exception;

    /**
     * 添加手动匿名关系
     *
     * @param form
     * @param requestContext
     * @return
     * @throws Exception
     */
    String addManualAnonym(IExtendForm form, RequestContext requestContext) throws Exception;

    /**
     * 创建好matcher的映射关系
     * @param baseModel 具体model
     * @param modelName model名称
     * @param anonym 映射结果
     * @throws Exception
     */
    void saveRelationMapper(IBaseModel baseModel, String modelName, SysAnonymMain anonym) throws Exception;

    /**
     * 批量更新发布状态
     *
     * @param mainIds
     * @param modelName
     * @param publicState
     * @param requestContext
     * @throws Exception
     */
    void updateBatchPublish(String[] mainIds, String modelName, Integer publicState, RequestContext requestContext) throws Exception;

    /**
     * 检验批量转匿
     *
     * @param modelIds
     * @param modelName
     * @param errorType 0：已经转过匿的数据
     * @param requestContext
     * @return
     * @throws Exception
     */
    List<String> checkBatchToAnonym(String[] modelIds, String modelName, Integer errorType, RequestContext requestContext) throws Exception;

    /**
     * 添加匿名日志
     * @param anonym
     * @param logType
     * @param requestContext
     */
    void addSysAnonymLog(SysAnonymMain anonym, String logType, RequestContext requestContext) throws Exception;
}

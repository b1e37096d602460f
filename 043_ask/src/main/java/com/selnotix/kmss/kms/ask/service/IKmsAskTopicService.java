/*
 * Declares the topic service, which adds topic updates, deletions, a scheduled job, money and
 * expert-help updates, to-do removal and category-level lookups to IBaseService. Most methods take
 * a RequestContext. quartzAnswer takes a SysQuartzJobContext instead, and getLevelCount takes only
 * a KmsAskCategory.
 */
package com.selnotix.kmss.kms.ask.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.ask.model.KmsAskCategory;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;

/**
 * 知识问答Service接口
 */
public interface IKmsAskTopicService extends IBaseService {

    public void updateCloseTopic(String fdTopicId, RequestContext request) throws Exception;

    public void updateAnswerSetTop(String jsonStr, String type, RequestContext request) throws Exception;

    /**
     * Takes the whole bound form rather than a bare topic or category id.
     */
    public void updateCategory(IExtendForm form, RequestContext requestInfo) throws Exception;

    /**
     * Removes one topic by its id; deleteTopicAll below takes an array of ids for bulk removal.
     */
    public void deleteTopic(String fdId, RequestContext requestContext) throws Exception;

    public void deleteTopicAll(String[] fdIds, RequestContext requestContext) throws Exception;

    /**
     * Called with a scheduler job context, so no request data is available to it.
     */
    public void quartzAnswer(SysQuartzJobContext context) throws Exception;

    /**
     * 增加积分
     */
    public int addMoney(RequestContext request) throws Exception;

    /**
     * 更新专家求助
     */
    public void updateExpertHelp(RequestContext request) throws Exception;

    /**
     * 删除待办
     * 
     * @param requestContext
     */
    String deleteTopicTodo(RequestContext requestContext) throws Exception;

    /**
     * 获取分类的层级
     * @param fdCategory 分类
     * @return 层级
     * @throws Exception
     */
    public int getLevelCount(KmsAskCategory fdCategory)throws Exception ;

    /**
     * 获取置顶层级
     * @param fdAskCategory 提问分类
     * @param request
     */
    public String getFdSetTopLevel(KmsAskCategory fdAskCategory, final String request) throws Exception;
}

package com.selnotix.kmss.kms.common.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.common.model.KmsKnowledgeRemindConfig;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 文件维护提醒Service接口
 */
public interface IKmsKnowledgeRemindConfigService extends
        IBaseService {

	/**
	 * 定时推送提醒消息
	 * @throws Exception
	 */
	public void quartzMsgPush() throws Exception;

	/**
	 * 获取提醒配置数据
	 * @return
	 * @throws Exception
	 */
	public List<KmsKnowledgeRemindConfig> getDataList() throws Exception;
	
	/**
	 * 更新配置值
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public void updateConfigData(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception;

    /**
     * 查询要提醒的文档列表
     * @param configList
     * @return
     * @throws Exception
     */
    public List<String> queryRemindDocList(List<KmsKnowledgeRemindConfig> configList)
            throws Exception;
}

package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.lbpm.engine.manager.AbstractExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.List;
import java.util.Map;

/**
 * Card service for process tasks. It sends cards, applies callback results to local cards, and
 * builds card parameters and handler info.
 */
public interface ILbpmCardService extends IBaseService {

	/**
	 * This variant also takes the list of historical handlers along with the task context.
	 */
	public void updateToSendCard(TaskExecutionContext context, List<SysOrgElement> histHandlers) throws Exception;

	/**
	 * This variant takes only the task context and no historical handler list.
	 */
	public void updateToSendCard(TaskExecutionContext context) throws Exception;

	/**
	 *
	 * @param context
	 * @param extendCardParam 扩展参数
	 */
	public void updateToSendCard(AbstractExecutionContext context, Map<String, Object> extendCardParam);

	/**
	 * 流程中心，根据返回的信息更新本地卡片
	 *
	 * @param params
	 *            cardId:流程卡片ID
	 *            newCardId:卡片新ID
	 *            cardTitle:卡片新标题
	 *            lang:国际化
	 *            cardUrl:卡片新链接路径
	 *            cardConfig:卡片配置属性
	 *            templateId:模板ID
	 *            templateVersion:模板版本
	 *            isAutoSkip:系统卡片，是否跳过
	 */
	public void updateByCallback(Map params);

	/**
	 *
	 * @param processModel
	 *            流程模型
	 * @param kmCardFieldName
	 *            待办参数定义的主表属性
	 * @param fdCardFieldName
	 *            流程卡片的属性
	 * @param dateOrTime
	 *            是date,dateTime。只格式化这两种
	 * @return key: 对象的属性值，value:转换后的属性
	 */
	public Map<String, Object> buildParamsMap(IBaseModel processModel,
			List<String> kmCardFieldName, String fdCardFieldName,
			String dateOrTime);

	/**
	 * 根据任务执行环境，<br>
	 * 组合出处理人信息。
	 *
	 * @param executionContext
	 * @param toOpaIdList
	 * @param cardParamsMap
	 * @throws Exception
	 */
	public void buildHandlerInfo(AbstractExecutionContext executionContext, List<String> toOpaIdList, Map<String, Object> cardParamsMap) throws Exception;

}

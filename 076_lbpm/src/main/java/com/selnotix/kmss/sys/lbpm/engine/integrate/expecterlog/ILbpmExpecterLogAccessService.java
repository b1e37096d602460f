package com.selnotix.kmss.sys.lbpm.engine.integrate.expecterlog;

import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessInstance;
import com.selnotix.kmss.sys.lbpm.engine.builder.TaskInstance;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmExpecterLog;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.List;

/**
 * 流程引擎待办访问接口
 *
 */
public interface ILbpmExpecterLogAccessService {

	/**
	 * 记录当前节点待处理人
	 * @param context
	 */
	List<LbpmExpecterLog> recordExpecter(ExpecterLogContext context);

	/**
	 * 记录历史待处理人
	 * @param context
	 */
	void recordHistoryHandler(ExpecterLogContext context);

	/**
	 * 被删除待办转入历史待办
	 * @param log
	 */
	void moveToHistoryHandler(LbpmExpecterLog log);

	/**
	 *  被删除待办转入历史待办
	 * @param taskInstance
	 */
	void moveToHistoryHandlerByTaskInstance(TaskInstance taskInstance);
	/**
	 * 激活待办数据
	 * @param taskInstance
	 */
	void activeExpecter(TaskInstance taskInstance);

	/**
	 * 移除待办
	 * @param orgList 组织架构
	 * @param taskInstance
	 */
	void removeExpecter(List<SysOrgElement> orgList, TaskInstance taskInstance);

	/**
	 * 移除某节点对应的全部待办
	 * @param taskInstance
	 */
	void removeExpecter(TaskInstance taskInstance);


	/**
	 * 判断组织是否在当前待办中
	 * @param taskInstance
	 */
	boolean isCurrentHandler(TaskInstance taskInstance);


	/**
	 * 判断组织是否在历史待办中
	 * @param instance
	 */
	boolean isHistoryHandler(ProcessInstance instance);
	
	/**
	 * 查询目标节点待办记录
	 * @param processId 流程id
	 * @param factId 目标节点id
	 * @return
	 */
	List<LbpmExpecterLog> findLogByNodeFactId(String processId, String factId);

}

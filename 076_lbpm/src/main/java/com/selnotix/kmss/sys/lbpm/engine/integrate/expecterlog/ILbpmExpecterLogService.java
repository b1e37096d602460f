package com.selnotix.kmss.sys.lbpm.engine.integrate.expecterlog;

import com.selnotix.kmss.sys.lbpm.engine.builder.TaskInstance;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmExpecterLog;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmHistoryExpecterLog;

import java.util.List;
import java.util.Map;

/**
 * 待办记录服务接口
 * 
 *
 */
public interface ILbpmExpecterLogService {

	/**
	 * 删除指定流程下的待办记录
	 * @param processId
	 */
	void deleteByProcessId(String processId);


	/**
	 * 查询指定流程下的正在处理中的待办记录对象
	 * @param processId 指定流程
	 * @param isActive 是否处理中
	 * @return
	 */
	List<LbpmExpecterLog> findActiveByProcessId(String processId,
			boolean isActive);

	/**
	 * 查询指定流程下当前节点的处理者
	 * @param processId 指定流程下
	 * @return 待办对象集合
	 */
	List<LbpmExpecterLog> findByProcessId(String processId);

	/**
	 * 查询当前节点下的所有处理人
	 * @param taskinstance
	 * @return LbpmExpecterLog集合
	 */
	List<LbpmExpecterLog> findByTaskInstance(TaskInstance taskinstance);

	/**
	 * 查询指定流程下的所有历史处理人
	 * @param processId
	 */

	List<LbpmHistoryExpecterLog> findHistoryByProcessId(String processId);
	/**
	 * 获取当前环节中引擎节点id和处理者组织id
	 * @param processId
	 * @return <fdFactId, List<fdHandlerId>>
	 */
	Map<String, List<String>> findCurrentNodeIdHandlerIds(String processId);

	/**
	 * 获取历史环节中引擎节点id和处理者组织id
	 * @param processId
	 * @return <fdFactId, List<fdHandlerId>>
	 */
	Map<String, List<String>> findHistoryNodeIdHandlerIds(String processId);
}

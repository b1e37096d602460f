package com.selnotix.kmss.sys.lbpmservice.support.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNote;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNoteAdapter;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmPostscript;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * 过程记录的留言
 */
public interface ILbpmPostscriptService extends IBaseService {
	/**
	 * 查找过程记录的批阅意见，如果有就加进去
	 * 
	 * @param auditNotes
	 * @return
	 */
	public Map<String, List<?>> findByAuditNotes(List<LbpmAuditNote> auditNotes);
	
	/**
	 * List form of findByAuditNotes, not grouped into a map.
	 */
	public List<LbpmPostscript> findListByAuditNotes(List<LbpmAuditNote> auditNotes);

	/**
	 * 获取日志全部的批阅意见
	 *
	 * @param noteIds
	 * @return
	 */
	public Map<String, List<?>> findMapByNoteIds(List<String> noteIds);

	/**
	 * 将留言与记录合并
	 *
	 * @param lbpmAuditNotes
	 * @param from
	 * @return
	 */
	public List<LbpmAuditNoteAdapter> getLbpmAuditNoteAdapter(List<LbpmAuditNote> lbpmAuditNotes, String from);

	/**
	 * 查找批注
	 *
	 * @param auditNoteId
	 * @return
	 */
	public List<LbpmPostscript> findByAuditNoteId(String auditNoteId);

	/**
	 * Takes the whole request context rather than explicit ids.
	 */
	public List<LbpmPostscript> listPostscript4Mobile(RequestContext requestInfo);

	/**
	 * 返回配置中的通知类型
	 *
	 * @param requestInfo
	 * @return
	 */
	public JSONObject getNotifyType(RequestContext requestInfo);

	/**
	 * 转发时获取拟办处理人提供给留言板
	 *
	 * @param process
	 * @param processInstanceId
	 * @param nodeId
	 * @return
	 * @throws Exception
	 */
	public List<SysOrgElement> getNodeHandlersById(LbpmProcess process, String processInstanceId, String nodeId) throws Exception;

	/**
	 * 获取节点的实际处理人，给驳回等操作使用
	 *
	 * @param process
	 * @param processId
	 * @param nodeId
	 * @return
	 * @throws Exception
	 */
	public List<SysOrgElement> getNodeHandlersByNodeId(LbpmProcess process, String processId, String nodeId)
			throws Exception;

}

package com.selnotix.kmss.sys.lbpmservice.support.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNote;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.sunbor.web.tag.Page;

import java.util.List;

public interface ILbpmAuditNoteService extends IBaseService {

	/**
	 * Acting modes. The privilege mode has two variants that differ only in whether a process
	 * record is added.
	 */
	public static enum ActType {
		// 普通模式
		common,
		// 复核
		noAct,
		// 系统默认
		systemAct,
		// 权限模式
		privilegerAct,
		// 权限模式不添加过程记录
		privilegerActWithOutAuditNote
	}

	List<LbpmAuditNote> findByProcessId(String processId, String fdKey,
			RequestContext requestContext);

	/**
	 * Unlike findByProcessId, this variant declares Exception and narrows by an org element.
	 */
	List<LbpmAuditNote> findByProcessIdAndOrgElement(String processId,
			String fdKey, RequestContext requestContext, SysOrgElement element)
			throws Exception;

	List<LbpmAuditNote> findByModelId(String fdModelId,
			RequestContext requestContext);

	/**
	 * Overload taking a handler org instead of a request context; only this one declares
	 * Exception.
	 */
	List<LbpmAuditNote> findByModelId(String fdModelId,
			SysOrgElement handlerOrg) throws Exception;

	/**
	 * 默认显示节点、处理人、状态、处理时间、审批信息(变色)、文字的意见、附件(有就有无不显示)、手写批注文件(有、无)
	 * 查日志接口(mobile/proxy inface-include)
	 * 
	 * @param processId
	 * @param fdKey
	 * @param requestContext
	 * @return
	 */
	List<LbpmAuditNote> findFlowLogByProcessId(String processId, String fdKey,
			RequestContext requestContext);

	/**
	 * Model-id counterpart of findFlowLogByProcessId, without fdKey.
	 */
	List<LbpmAuditNote> findFlowLogByModelId(String modelId,
			RequestContext request);

	/**
	 * Takes neither fdKey nor a request context, unlike the other process lookups.
	 */
	List<LbpmAuditNote> findAllByProcessId(String processId);

	List<LbpmAuditNote> findAllByProcessIdAndHandler(String processId,
			String handler);

	/**
	 * Takes a person id, not an org element.
	 */
	boolean isAdmin(String personId);

	/**
	 * 删除过程信息
	 * 
	 * @param processId
	 */
	void deleteByProcessId(String processId);

	/**
	 * 查看（阅读、处理）过程信息列表
	 * 
	 * @param modelId
	 * @param fdKey
	 * @param pageno
	 * @param rowsize
	 * @param requestContext
	 * @return
	 */
	Page findFlowLogByProcessId(String modelId, String fdKey, int pageno,
			int rowsize, RequestContext requestContext);

	/**
	 * 查看（阅读/处理）过程的简要信息
	 * 
	 * @param fdId
	 * @return
	 */
	LbpmAuditNote findByFdId(String fdId);

	/**
	 * Needs the note together with a node unid.
	 */
	public void addBackUpSysAttMains(LbpmAuditNote lbpmAuditNote,
			String fdNodeUnid) throws Exception;

	/**
	 * 查看主要信息
	 * 
	 * @param fdId
	 * @param requestInfo
	 * @throws Exception 
	 */
	public void viewHistory(String fdId, RequestContext requestInfo) throws Exception;

	/**
	 * 更新（阅读/处理）过程记录
	 * 
	 * @param fdId
	 * @param requestInfo
	 * @throws Exception 
	 */
	public void updateAuditNote(String fdId, RequestContext requestInfo) throws Exception;

	/**
	 * Fills from a note and the request; declares Exception.
	 */
	public void createForm(LbpmAuditNote auditNote,
			RequestContext requestContext) throws Exception;
	
	/**
	 * 根据审批意见获取对应的提示信息
	 * @param auditNote
	 * @return
	 */
	public String getActionInfoByNote(LbpmAuditNote auditNote);
}
